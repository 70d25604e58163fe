/*
 * Turns Wi-Fi off when its signal is weak, while isWifiIntelModeSwitch is on. register must run
 * first, as it sets the WifiManager, preferences and RSSI threshold that onReceive uses.
 * Battery-changed broadcasts act as a clock: once more than 10 minutes pass since the stored start
 * time they send the monitor broadcast, which this same receiver gets and uses to check RSSI.
 * Wi-Fi state changes keep the in-memory enabled flag and the stored start time in step.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.lang.reflect.Field;

public class WifiMonitorReceiver extends BroadcastReceiver {

    private WifiManager wifiManager;
    private boolean wifiEnabled = true;
    private int rssiThreshold;
    private PreferenceStore settings;

    public final void register(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("com.drarivik.kbatterydoctor.receiver.ACTION_MONITOR_LOCAL_WIFI_DEVICE");
        context.registerReceiver(this, filter);
        settings = PreferenceStore.getInstance(context.getApplicationContext());
        // The threshold is MIN_RSSI plus 10, read by reflection from the WifiManager class, or -90
        // if that read fails; with MIN_RSSI at -100, a reading of -92 turns Wi-Fi off.
        try {
            Field minRssi = wifiManager.getClass().getDeclaredField("MIN_RSSI");
            minRssi.setAccessible(true);
            rssiThreshold = minRssi.getInt(wifiManager.getClass()) + 10;
        } catch (Exception e) {
            rssiThreshold = -90;
        }
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (settings.isWifiIntelModeSwitch()) {
            String action = intent.getAction();
            if (wifiEnabled && Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                long lastMonitorTime = settings.getWifiMonitorStartTime();
                long now = System.currentTimeMillis();
                // A stored time of 0, written when Wi-Fi leaves the enabled state, stops these
                // checks until Wi-Fi is enabled again.
                if (lastMonitorTime != 0 && (now - lastMonitorTime > 10 * 60 * 1000)) {
                    context.sendBroadcast(new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_MONITOR_LOCAL_WIFI_DEVICE"));
                    settings.setWifiMonitorStartTime(System.currentTimeMillis());
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra counts as enabled; every other state, including enabling and
                // disabling, marks Wi-Fi off and clears the stored time.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    settings.setWifiMonitorStartTime(System.currentTimeMillis());
                    wifiEnabled = true;
                } else {
                    wifiEnabled = false;
                    settings.setWifiMonitorStartTime(0);
                }
            } else if ("com.drarivik.kbatterydoctor.receiver.ACTION_MONITOR_LOCAL_WIFI_DEVICE".equals(action)) {
                if (wifiEnabled) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int rssi = wifiInfo.getRssi();
                    if (rssi <= rssiThreshold) {
                        DeviceUtils.setWifiEnabled(context, false);
                        wifiEnabled = false;
                    }
                }
            }
        }
    }
}
