/*
 * Acts on screen on and off. Screen-on shows the plug notice once, and screen-off can kill
 * background processes. With the intelligent timeout switch on, screen-off records whether Wi-Fi
 * and auto-sync are on and, if either is, sets a wake-up alarm five minutes ahead. When the alarm
 * fires, this same receiver switches off what was on and is still on. Screen-on cancels a pending
 * alarm and turns the recorded connections back on. The recorded state is kept in instance fields,
 * so the instance registered by register must be the one that receives the alarm.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

/**
 * 切换屏幕超时广播接收器,用于监听屏幕事件,并显示电池信息通知.
 */
public class SwitchScreenTimeoutReceiver extends BroadcastReceiver {

    /**
     * Recorded at screen-off and read on screen-on and by the alarm. Both flags stay as they are
     * until the next screen-off overwrites them.
     */
    private boolean wifiWasEnabled;
    private boolean dataWasEnabled;
    private PreferenceStore prefs;
    private AlarmManager alarmManager;
    private PendingIntent timeoutIntent;

    public final void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_TIMEOUT_MODE");
        context.registerReceiver(this, filter);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        prefs = PreferenceStore.getInstance(context.getApplicationContext());
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // 显示电池信息通知
            if (prefs.isShowPlugNotify()) {
                Toast.makeText(context.getApplicationContext(),
                    R.string.show_plug_notify, Toast.LENGTH_LONG).show();
                // Clearing the flag limits the toast to the first screen-on after the store sets
                // it.
                prefs.setShowPlugNotify(false);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // 根据设置,息屏内存清理
            if (prefs.isScreenLockMemoryClean()) {
                DeviceUtils.killBackgroundProcesses(context);
            }
        }

        // 根据设置,进行智能超时设置
        if (prefs.isScreenTimeoutIntelModeSwitch()) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 屏幕点亮,恢复之前的连接状态; a pending switch-off alarm is dropped
                if (timeoutIntent != null) {
                    alarmManager.cancel(timeoutIntent);
                }
                if (wifiWasEnabled) {
                    DeviceUtils.setWifiEnabled(context, true);
                }
                if (dataWasEnabled) {
                    DeviceUtils.setAutoSync(true);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 屏幕关闭,记录各个网络连接状态,并设置闹钟,五分钟后进行智能超时处理
                wifiWasEnabled = DeviceUtils.isWifiEnabled(context);
                dataWasEnabled = DeviceUtils.isAutoSyncEnabled();
                if (wifiWasEnabled || dataWasEnabled) {
                    // The same request code and intent give back a matching PendingIntent, so this
                    // set replaces an earlier pending alarm instead of adding a second one.
                    timeoutIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_TIMEOUT_MODE"), 0);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + 300000L, timeoutIntent);
                }
            } else if (action.equals("com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_TIMEOUT_MODE")) {
                // 关闭之前在使用的连接
                boolean wifiIsEnabled = DeviceUtils.isWifiEnabled(context);
                boolean dataIsEnabled = DeviceUtils.isAutoSyncEnabled();

                // Requiring both flags means only a connection that was on at screen-off and is
                // still on is turned off. One the user already switched off is left alone.
                if (wifiWasEnabled && wifiIsEnabled) {
                    DeviceUtils.setWifiEnabled(context, false);
                }

                if (dataWasEnabled && dataIsEnabled) {
                    DeviceUtils.setAutoSync(false);
                }
            }

        }
    }
}
