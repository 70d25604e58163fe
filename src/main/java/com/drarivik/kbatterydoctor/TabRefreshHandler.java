/*
 * Handler that refreshes the shown date and time by calling activity.updateDateTime when it
 * receives message 0; it ignores every other message code.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;

final class TabRefreshHandler extends Handler {
    final BatteryTabActivity activity;

    TabRefreshHandler(BatteryTabActivity batteryTabActivity) {
        super();
        activity = batteryTabActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                activity.updateDateTime();
                return;
            default:
                return;
        }
    }
}
