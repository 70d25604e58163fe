/*
 * Reacts only to ACTION_SCREEN_ON, which the filter in register limits it to.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Re-estimates the status page's remaining time when the screen comes back on.
 */
final class ScreenReceiverHelper extends BroadcastReceiver {
    final BatteryStatusActivity activity;

    ScreenReceiverHelper(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * Screen-on can only reach a receiver registered in code like this. Each register needs
     * exactly one unregister, because unregistering twice throws IllegalArgumentException.
     */
    final void register(final Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    final void unregister(final Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            activity.updateAvailableTime();
        }
    }
}
