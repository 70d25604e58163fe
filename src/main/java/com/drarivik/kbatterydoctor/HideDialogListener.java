/*
 * Dialog click listener, built with the battery tab activity, that closes the dialog when one of
 * its buttons is pressed.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class HideDialogListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    HideDialogListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored, so every button wired to this listener behaves the same
        // and just dismisses.
        dialogInterface.dismiss();
    }
}
