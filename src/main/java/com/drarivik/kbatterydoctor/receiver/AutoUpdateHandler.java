/*
 * Shows the update notice dialog once a check has finished: each message reads the owning alarm's
 * context and flag array, does nothing if the context is gone, and needs flags 0 and 2 both set.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbatterydoctor.AutoUpdateNoticeDialog;

final class AutoUpdateHandler extends Handler {
	final AutoUpdateAlarm autoUpdateAlarm;
    AutoUpdateHandler(AutoUpdateAlarm autoUpdateAlarm) {
		this.autoUpdateAlarm = autoUpdateAlarm;
	}

	@Override
	public final void handleMessage(Message msg) {
		Context context = autoUpdateAlarm.updateContext.get();
		if (null != context) {
		    if (autoUpdateAlarm.flags[0] && autoUpdateAlarm.flags[2]) {
		        Intent dialogIntent = new Intent(context, AutoUpdateNoticeDialog.class);
		        // Cancelable is the inverse of flag 1; flag 4 is passed through unchanged as
		        // localInstall.
		        dialogIntent.putExtra("cancelable", !autoUpdateAlarm.flags[1]);
		        dialogIntent.putExtra("localInstall", autoUpdateAlarm.flags[4]);
		        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(dialogIntent);
		    }

		}
	}
}
