/*
 * Starts BatteryAvliableTimeActivity with an explicit intent built on the stored
 * BatteryStatusActivity. The listener keeps no state of its own, so a new instance on each resume
 * behaves the same.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;

/**
 * Opens the remaining-time details from the time area; set again on every resume.
 */
final class AvailableTimeResumeClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;

    AvailableTimeResumeClickListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.startActivity(new Intent(activity, BatteryAvliableTimeActivity.class));
    }
}
