/*
 * Turns battery-status broadcasts into text on the battery info screen. register subscribes to the
 * battery-changed broadcast. onReceive reads level, temperature, voltage, technology and health
 * from the extras and writes them into the activity's views, and unregister removes the
 * subscription. The receiver keeps no state of its own: it reads batteryCapacity from the activity
 * and writes straight to its levelView, temperatureView, voltageView and technologyView fields, so
 * those must be set before the first broadcast arrives.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

final class BatteryChangedReceiver extends BroadcastReceiver {
    final BatteryInfoActivity activity;

    BatteryChangedReceiver(final BatteryInfoActivity activity) {
        this.activity = activity;
    }

    final void register(final Context context) {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state reaches
        // onReceive soon after registering, not only on the next change.
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(this, batteryFilter);
    }

    final void unregister(final Context context) {
        // This must be the same context that register used, since Android rejects unregistering a
        // receiver it does not hold.
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            final int level = intent.getIntExtra("level", 0);
            // The raw level goes through PreferenceStore.getBatteryLevel before it is shown, and
            // percent is that returned value.
            final int percent = PreferenceStore.getInstance(activity.getApplicationContext()).getBatteryLevel(level);
            // Missing extras fall back to 32 for temperature and 4000 for voltage, so the views
            // still get a value.
            final int temperature = intent.getIntExtra("temperature", 32);
            final int voltage = intent.getIntExtra("voltage", 4000);
            final String technology = intent.getStringExtra("technology");
            final int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
            BatteryInfoActivity.showHealth(activity, health);
            // A capacity of 0 shows the level as a percentage. Otherwise it shows that share of
            // the capacity: 80 percent of 3000 gives 80 * 3000 / 100 = 2400, and integer division
            // drops any fraction.
            if (activity.batteryCapacity == 0) {
                activity.levelView.setText(activity.getString(R.string.percentage_value, percent));
            } else {
                activity.levelView.setText(activity.getString(R.string.battery_capacity_value, percent * activity.batteryCapacity / 100));
            }
            String tem = "";
            // If formatting throws, the text falls back to the unknown string, so the view is
            // never left holding a half-built value.
            try {
                // values of 100 and above are taken as tenths of a degree
                if (temperature >= 100) {
                    tem = String.format("%.1f °C", temperature / 10.0f);
                } else {
                    tem = String.format("%.1f °C", (float) temperature);
                }
            } catch (final Exception exception) {
                tem = activity.getString(R.string.unknow);
            }
            activity.temperatureView.setText(tem);
            String vol = "";
            // The voltage's unit is chosen by its size. Above 1,000,000 it is divided as
            // microvolts (3,800,000 gives 3.8 V), above 1000 as millivolts (4200 gives 4.2 V), and
            // anything smaller is printed as-is with V appended.
            if (voltage > 1000000) {
                vol = String.format("%.1f V", voltage / 1000000.0f);
            } else {
                if (voltage > 1000) {
                    vol = String.format("%.1f V", voltage / 1000.0f);
                } else {
                    vol = voltage + "V";
                }
            }
            activity.voltageView.setText(vol);
            activity.technologyView.setText(technology);
        }
    }

}
