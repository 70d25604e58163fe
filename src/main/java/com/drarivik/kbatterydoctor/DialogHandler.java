/*
 * Handler bound to the looper of the thread that constructs it: it clears updateInProgress and
 * dismisses updateManager, then shows dialog 1 for message 0 or dialog 2 for message 1, while
 * other codes only do this cleanup.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler {
    final BatteryTabActivity activity;

    DialogHandler(BatteryTabActivity batteryTabActivity) {
        super();
        activity = batteryTabActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        activity.updateInProgress = false;
        activity.updateManager.dismiss();
        switch (message.what) {
            case 0:
                activity.showDialog(1);
                return;
            case 1:
                activity.showDialog(2);
                return;
            default:
                return;
        }
    }
}
