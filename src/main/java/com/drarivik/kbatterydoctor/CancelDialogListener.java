/*
 * Dialog button handler that closes its dialog and nothing more; whichever button index is passed,
 * onClick only calls dismiss.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    CancelDialogListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
