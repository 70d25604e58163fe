/*
 * Dialog button handler that relaunches the app at SplashActivity, then dismisses the dialog and
 * finishes the charging-done activity.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;
import android.content.Intent;

final class DismissRestartListener implements DialogInterface.OnClickListener {
    final BatteryChargingDoneActivity activity;

    DismissRestartListener(final BatteryChargingDoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent restartIntent = new Intent(activity, SplashActivity.class);
        // The splash is started in a new task before this activity finishes, so the start screen
        // opens as this one closes.
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(restartIntent);

        dialog.dismiss();
        activity.finish();
    }
}
