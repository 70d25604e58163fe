/*
 * When the dialog is cancelled rather than answered with a button, clears the activity's
 * updateInProgress flag and sets cancelled on its updateChecker, both as plain field writes.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BatteryTabActivity activity;

    DialogCancelListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.updateInProgress = false;
        activity.updateChecker.cancelled = true;
    }
}
