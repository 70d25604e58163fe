/*
 * Switches airplane mode from stored signal-strength timestamps. register must run before any
 * broadcast arrives, because it sets prefs, which onReceive reads. After that, each
 * battery-changed broadcast compares the low-signal and high-signal start times kept in
 * PreferenceStore. openAirPlane is instance state, so an automatic switch-off only pairs with a
 * switch-on made by this same receiver object.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

/**
 * 监听信号强度,如果信号弱持续一段时间,则切换到飞行模式,关闭通信,如果信号强度增强,则关闭飞行模式
 */
public class PhoneSignalMonitorReceiver extends BroadcastReceiver {
    private PreferenceStore prefs;
    /**
     * Set only when this receiver turned airplane mode on. It then only turns off a mode it
     * enabled itself, never one the user turned on.
     */
    private boolean openAirPlane;

    /**
     * Listens for battery updates, the tick this receiver works on.
     */
    public final void register(Context context) {
        prefs = PreferenceStore.getInstance(context.getApplicationContext());
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent at
        // once and onReceive runs right away.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens while the phone-low-mode switch is off.
        if (prefs.isPhoneLowModeSwitch() && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            long phoneSignalLow = prefs.getPhoneSignalLowStartTime();
            long phoneSignalHigh = prefs.getPhoneSignalHighStartTime();
            // Runs only on battery updates. 300000 ms is 5 minutes, measured between the stored
            // low-signal and high-signal start times, not from now.
            boolean airplanModeOn = DeviceUtils.isAirplaneModeOn(context.getContentResolver());
            // 信号弱时间超过5分钟,并且还不是飞行模式,启用飞行模式
            if (phoneSignalLow - phoneSignalHigh >= 300000L
                    && !airplanModeOn && !openAirPlane) {
                // Example: low start 1,000,000 and high start 600,000 give 400,000, which is at
                // least 300,000. Airplane mode is turned on if it is off and this receiver has not
                // already done so.
                DeviceUtils.setAirplaneMode(context, context
                    .getContentResolver(), true);
                // Stays set until the strong-signal branch turns airplane mode off again.
                openAirPlane = true;
                // 信号强时间超过5分钟,并且是飞行模式,关闭飞行模式
            } else if (phoneSignalHigh - phoneSignalLow >= 300000L
                    && airplanModeOn && openAirPlane) {
                // Example: high start 1,000,000 and low start 650,000 give 350,000. Airplane mode
                // is turned off only while it is on and openAirPlane shows that this receiver
                // turned it on.
                DeviceUtils.setAirplaneMode(context, context
                    .getContentResolver(), false);
                // Cleared so that a later long stretch of weak signal can turn airplane mode on
                // again.
                openAirPlane = false;
            }
        }
    }

}
