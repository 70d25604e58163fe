/*
 * Feeds battery state into BatteryOptService and then asks the service to redraw its widget.
 * onReceive writes the service's batteryLevel, charging and remainingMinutes fields from the
 * service's stored settings. The only value taken from the broadcast itself is the plugged extra.
 * register and unregister must be called on the same Context.
 */
package com.drarivik.kbatterydoctor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Refreshes the battery widget on battery and mode changes
public class BatteryOptReceiver extends BroadcastReceiver {
    /**
     * The service whose fields this receiver overwrites on every battery broadcast.
     */
    final BatteryOptService service;
    public BatteryOptReceiver(BatteryOptService batteryoptservice)
    {
        super();
        service = batteryoptservice;
    }

    final void register(Context ctx) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
        // A mode change only redraws; it leaves the stored level and time as they are.
        intentFilter.addAction("action_change_mode");
        ctx.registerReceiver(this, intentFilter);
    }

    final void unregister(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter only admits the three listed actions, so action is always one of them.
        String action = intent.getAction();
        // The system and app battery actions both reload the level, defaulting to 50 when none is
        // stored.
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)
                || action.equals("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED")) {
            service.batteryLevel = service.settings.getBatteryLevel(50);
            // The app's own battery action always counts as charging.
            if (action.equals("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED")) {
                service.remainingMinutes = service.settings.getBatteryRemainLength();
                service.charging = true;
            }
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A plugged extra of 0, or a missing one, means running on battery, so the
                // discharge estimate is used.
                if (intent.getIntExtra("plugged", 0) == 0) {
                    service.charging = false;
                    service.remainingMinutes = service.settings.getBatteryAvailableTime();
                } else {
                    // Any nonzero plugged value, whatever the power source, takes this branch and
                    // shows the charge-time figure instead of the discharge estimate.
                    service.remainingMinutes = service.settings.getBatteryRemainLength();
                    service.charging = true;
                }
            }
            // The redraw comes after the fields are set, so the widget reads the new values.
            service.updateWidget(context);
        } else if (action.equals("action_change_mode")) {
            service.updateWidget(context);
        }
    }
}
