/*
 * One receiver handles five system actions and keeps BatteryStatusActivity's shortcut tiles and
 * their 1-or-0 fields in step. A Wi-Fi, Bluetooth or data change shows one icon of a pair and sets
 * the matching flag. Ringer and volume changes go to the activity's own volume code. After any
 * handled action, the status line and then the remaining time are refreshed; any other action
 * returns early.
 */
package com.drarivik.kbatterydoctor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

/**
 * Keeps the status page's Wi-Fi, data, Bluetooth and volume tiles in step with system
 * broadcasts, then refreshes the status line and the remaining time.
 */
final class StateReceiverHelper extends BroadcastReceiver {
    final BatteryStatusActivity activity;

    StateReceiverHelper(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * Each register needs exactly one unregister; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    final void register(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(this, intentFilter);
    }

    final void unregister(final Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            // Enabling and disabling leave the tile as it is. Once Wi-Fi settles, the tile can
            // be tapped again.
            final int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
            // Each settled state flips both icons together, so exactly one is visible, and records
            // the state as 1 or 0 in wifiOn.
            if (WifiManager.WIFI_STATE_ENABLED == state) {
                activity.wifiOnIcon.setVisibility(View.VISIBLE);
                activity.wifiOffIcon.setVisibility(View.GONE);
                activity.wifiOn = 1;
                activity.firstTime = true;
            } else if (WifiManager.WIFI_STATE_DISABLED == state) {
                activity.wifiOnIcon.setVisibility(View.GONE);
                activity.wifiOffIcon.setVisibility(View.VISIBLE);
                activity.wifiOn = 0;
                activity.firstTime = true;
            }
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            // A missing state extra reads as BluetoothAdapter.ERROR, which matches neither branch.
            final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE",
                    BluetoothAdapter.ERROR);
            // As with Wi-Fi, the turning-on and turning-off states leave both icons and
            // bluetoothOn unchanged.
            if (BluetoothAdapter.STATE_ON == state) {
                activity.bluetoothOnIcon.setVisibility(View.VISIBLE);
                activity.bluetoothOffIcon.setVisibility(View.GONE);
                activity.bluetoothOn = 1;
            } else if (BluetoothAdapter.STATE_OFF == state) {
                activity.bluetoothOnIcon.setVisibility(View.GONE);
                activity.bluetoothOffIcon.setVisibility(View.VISIBLE);
                activity.bluetoothOn = 0;
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // The data tile reads the current state through DeviceUtils and the activity's
            // ConnectivityManager, not from the intent. Unlike Wi-Fi and Bluetooth, there is no
            // in-between case: every broadcast sets dataOn to 1 or 0.
            if (DeviceUtils.isMobileDataEnabled(activity.connectivityManager)) {
                activity.dataOnIcon.setVisibility(View.VISIBLE);
                activity.dataOffIcon.setVisibility(View.GONE);
                activity.dataOn = 1;
            } else {
                activity.dataOnIcon.setVisibility(View.GONE);
                activity.dataOffIcon.setVisibility(View.VISIBLE);
                activity.dataOn = 0;
            }
        } else if ("android.media.RINGER_MODE_CHANGED".equals(action)
                || "android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            // The tap that changed the ringer is over; show the current state and the next one.
            BatteryStatusActivity.resetVolumeAdjusting(activity);
            // Runs after the reset, so the shortcut is drawn from the new state.
            activity.updateVolumeShortcut();
        } else {
            // Returning here skips the refresh below, so an action outside the five leaves the
            // page untouched.
            return;
        }
        // Both refreshes run after the fields above are set.
        activity.updateStatusTip();
        activity.updateAvailableTime();
    }
}
