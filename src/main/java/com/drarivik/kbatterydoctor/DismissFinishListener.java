/*
 * Dialog button handler that dismisses the dialog and then finishes the charging-done activity
 * that showed it.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
    final BatteryChargingDoneActivity activity;

    DismissFinishListener(final BatteryChargingDoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.finish();
    }
}
