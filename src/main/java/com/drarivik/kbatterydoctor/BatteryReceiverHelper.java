/*
 * Registered with register and removed with unregister, the receiver reads the stored battery
 * level and the plug state, pushes both to batteryAnimationView, then recomputes the time and both
 * tips. Calls must pair, because unregistering a receiver that is not registered throws
 * IllegalArgumentException.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Shows the stored level, the charging state, the remaining time and its tips on the status page
 * on every system battery broadcast and on the app's own minute broadcast.
 */
final class BatteryReceiverHelper extends BroadcastReceiver {
    final BatteryStatusActivity activity;

    BatteryReceiverHelper(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * The system battery broadcast is sticky, so registering delivers its last value at once and
     * the page fills in without waiting for a change.
     */
    final void register(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
        context.registerReceiver(this, intentFilter);
    }

    final void unregister(final Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Comparing with the constant first keeps a null action from throwing.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)
                || "com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED".equals(action)) {
            // The app's own broadcast carries no extras, so the level and plug state come from
            // what the battery service stored.
            activity.batteryVolume = activity.appSettings.getBatteryLevel(100);
            // Any nonzero plug value counts as charging; only 0 means running on battery.
            final boolean charging = intent.getIntExtra("plugged", activity.appSettings.getPluggedStatus()) != 0;
            activity.batteryAnimationView.setVolume(activity.batteryVolume);
            activity.batteryAnimationView.setCharging(charging);
            activity.updateAvailableTime();
            // availableMinutes holds the remaining minutes just shown.
            BatteryStatusActivity.showTimeLeftTip(activity, charging, (int) activity.availableMinutes,
                    activity.appSettings.getBatteryRemainLength());
            BatteryStatusActivity.showTimeAddTip(activity,
                    (int) DisplayUtil.getExtendedTime(context, activity.batteryVolume));
        }
    }
}
