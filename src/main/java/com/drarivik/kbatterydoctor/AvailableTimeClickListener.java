/*
 * Uses the stored BatteryStatusActivity as both context and caller for an explicit intent to
 * BatteryAvliableTimeActivity. No extras are sent, and the tapped view is unused.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;

/**
 * Opens the remaining-time details when the time digits are tapped.
 */
final class AvailableTimeClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;

    AvailableTimeClickListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity, BatteryAvliableTimeActivity.class));
    }
}
