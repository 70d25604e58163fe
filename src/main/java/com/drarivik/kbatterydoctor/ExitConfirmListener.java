/*
 * When the exit dialog is confirmed, writes the exit flag, turns off stay-on-while-plugged-in,
 * cancels the status notification and stops background services before finishing the activity. It
 * then asks KBatteryDoctor to exit the process, as the last step. The dialog and button index are
 * ignored.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.NotificationHelper;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    ExitConfirmListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.settings.setExitFlag();
        DeviceUtils.disableStayOnWhilePluggedIn(activity.getContentResolver());
        NotificationHelper.cancelStatusNotification(activity);
        BatteryTabActivity.stopBackgroundServices(activity);
        activity.finish();
        KBatteryDoctor.getInstance();
        KBatteryDoctor.exitProcess();
    }
}
