/*
 * On a tap, availableTimeTip is set to GONE, so it also gives up its layout space. Then
 * appSettings.clearAvailableTimeTip is called; the tapped view is not used.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

/**
 * Closes the first-use tip over the remaining time for good.
 */
final class AvailableTimeTipClickListener implements View.OnClickListener {
    final BatteryStatusActivity activity;

    AvailableTimeTipClickListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.availableTimeTip.setVisibility(View.GONE);
        activity.appSettings.clearAvailableTimeTip();
    }
}
