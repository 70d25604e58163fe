/*
 * Runs an update check for BatteryTabActivity: run fetches update properties with
 * UpdateUtils.checkUpdate, builds the prompt text into message, and sets softUpdate and
 * forcePrompt. It then sends message 1 or 0 to updateHandler, or nothing when the activity is
 * gone, cancelled is set, or a silent check does not qualify.
 */
package com.drarivik.kbatterydoctor;

import android.content.Context;

import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor_jp.R;

import java.lang.ref.SoftReference;
import java.util.Properties;

final class UpdateCheckTask implements Runnable {
    final BatteryTabActivity activity;
    public SoftReference activityRef;
    public boolean cancelled;
    public String message;
    public boolean silent;
    public boolean softUpdate;
    public final Properties properties;
    public boolean forcePrompt;
    public String prefixMessage;

    public UpdateCheckTask(BatteryTabActivity activity) {
        this.activity = activity;
        cancelled = false;
        softUpdate = false;
        properties = new Properties();
        activityRef = new SoftReference(activity);
    }

	@Override
	public void run() {
        boolean updateResult[] = UpdateUtils.checkUpdate(properties, (Context)activityRef.get());
        if (activityRef.get() != null && !cancelled) {
            // The flags read are indexes 0, 1, 2 and 4: index 0 means update information exists, a
            // cleared index 1 makes the update soft, and index 4 sets forcePrompt.
            softUpdate = !updateResult[1];
            // update information exists
            if (updateResult[0]) {
                message = UpdateUtils.decode(properties.getProperty("promptdoc"));
                if (message == null) {
                    message = "";
                }
                if (softUpdate) {
                    prefixMessage = activity.getString(R.string.update_dialog_need_message);
                } else {
                    prefixMessage = activity.getString(R.string.update_dialog_need_force_message);
                }
                message = (new StringBuilder()).append(prefixMessage).append(message).toString();
                if (updateResult[4]) {
                    forcePrompt = true;
                }
                // a silent check only prompts when both result flags 1 and 2 are set
                if (activityRef.get() == null || cancelled) {
                } else if (!silent || (silent && updateResult[1] && updateResult[2])) {
                    activity.updateHandler.sendEmptyMessage(1);
                }
                // no update information
            } else if (activityRef.get() == null || cancelled) {
            } else if (!silent) {
                activity.updateHandler.sendEmptyMessage(0);
            }
            // updateInProgress is cleared only on this path; if the activity was released or
            // cancelled was set, it keeps its value.
            activity.updateInProgress = false;
        }
	}
}
