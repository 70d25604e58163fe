/*
 * Button handler that closes the dialog it is attached to; the button index passed in does not
 * change what happens.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    CloseDialogListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
