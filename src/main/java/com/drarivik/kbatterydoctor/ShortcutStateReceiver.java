/*
 * Keeps the shortcut widget screen's toggle icons in line with system state. register subscribes
 * to Wi-Fi, Bluetooth, connectivity, airplane mode, ringer mode and volume broadcasts. onReceive
 * then picks the action and updates wifiIcon, bluetoothIcon, dataIcon or airplaneIcon, or calls
 * refreshVolumeState for ringer and volume changes. register always uses the activity as its
 * context, so unregister has to be called with that same activity.
 */
package com.drarivik.kbatterydoctor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor_jp.R;

final class ShortcutStateReceiver extends BroadcastReceiver {
    final ShortcutWidgetMoreActivity activity;

    ShortcutStateReceiver(final ShortcutWidgetMoreActivity activity) {
        this.activity = activity;
    }

    final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.AIRPLANE_MODE");
        intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        activity.registerReceiver(this, intentFilter);
    }

    final void unregister(final Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
            // A missing extra counts as disabled, which shows the off icon.
            final int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
            // Only the disabled and enabled states change the icon; enabling, disabling and
            // unknown leave the current image in place.
            if (WifiManager.WIFI_STATE_DISABLED == state) {
                activity.wifiIcon.setImageResource(R.drawable.wifi_off);
            } else {
                if (WifiManager.WIFI_STATE_ENABLED == state) {
                    activity.wifiIcon.setImageResource(R.drawable.wifi_on);
                }
            }
        } else {
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // A missing extra counts as off. The turning-on and turning-off states match
                // neither check and leave the icon as it was.
                final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE",
                        BluetoothAdapter.STATE_OFF);
                if (BluetoothAdapter.STATE_ON == state) {
                    activity.bluetoothIcon.setImageResource(R.drawable.bluetooth_on);
                } else {
                    if (BluetoothAdapter.STATE_OFF == state) {
                        activity.bluetoothIcon.setImageResource(R.drawable.bluetooth_off);
                    }
                }
            } else {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    // At API level 8 and below, connectivity changes don't touch the data icon.
                    if (Build.VERSION.SDK_INT > 8) {
                        final int iconResId = DeviceUtils.isMobileDataEnabled(activity.connectivityManager) ?
                                R.drawable.data_on : R.drawable.data_off;
                        activity.dataIcon.setImageResource(iconResId);
                    }
                } else {
                    if ("android.intent.action.AIRPLANE_MODE".endsWith(action)) {
                        // The airplane-mode broadcast carries the new state in its boolean "state"
                        // extra, and a missing extra is read as off.
                        final boolean enabled = intent.getBooleanExtra("state", false);
                        final int iconResId = enabled ?
                                R.drawable.airplane_on : R.drawable.airplane_off;
                        activity.airplaneIcon.setImageResource(iconResId);
                    } else {
                        if ("android.media.RINGER_MODE_CHANGED".equals(action)) {
                            // Ringer and volume changes both just call refreshVolumeState, which
                            // takes nothing from the intent.
                            activity.refreshVolumeState();
                        } else {
                            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                                activity.refreshVolumeState();
                            }
                        }
                    }
                }
            }

        }
    }


}
