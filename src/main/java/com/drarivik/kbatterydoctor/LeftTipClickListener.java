/*
 * Builds an explicit intent to BatteryAvliableTimeActivity from the stored BatteryStatusActivity
 * and starts it. No extras are passed, and the tapped view plays no part.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;

/**
 * Opens the remaining-time details when the time-left tip is tapped.
 */
final class LeftTipClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;

    LeftTipClickListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity, BatteryAvliableTimeActivity.class));
    }
}
