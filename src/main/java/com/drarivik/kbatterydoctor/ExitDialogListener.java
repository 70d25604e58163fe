/*
 * Dialog button handler: when the update checker's softUpdate is false, the process exits through
 * System.exit(0), so dismiss is reached only for soft updates.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    ExitDialogListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (!activity.updateChecker.softUpdate) {
            System.exit(0);
        }
        dialogInterface.dismiss();
    }
}
