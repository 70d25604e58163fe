/*
 * Click handler for a dialog button that just dismisses the dialog, leaving the activity's state
 * untouched whatever index arrives.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    DismissDialogListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
