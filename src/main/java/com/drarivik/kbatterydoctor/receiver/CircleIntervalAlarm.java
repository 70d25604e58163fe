/*
 * Receives the cycle-interval broadcast and shows the cycle-charge reminder once at least 25 days
 * have passed since the stored complete-charge time. Broadcasts with any other action are ignored.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbatterydoctor.util.NotificationHelper;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

/**
 * ACTION_CIRCLE_INTERVAL定时广播接收触发,周期充电提醒广播接收
 */
public class CircleIntervalAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("com.drarivik.kbatterydoctor.receiver.ACTION_CIRCLE_INTERVAL")) {
            PreferenceStore prefs = PreferenceStore.getInstance(context.getApplicationContext());
            long completeChargingRecord = prefs.getCompleteCircleChargingInterval(System
                    .currentTimeMillis());
            // 2160000000 ms is 25 days (25 × 86,400,000).
            long currentTimesMillis = System.currentTimeMillis();
            // 间隔达到25天时,弹出通知提醒用户充满电
            if (currentTimesMillis - completeChargingRecord >= 2160000000L) {
                // Example: a complete charge 30 days ago gives 2,592,000,000 ms, which is at least
                // the limit, so the reminder is shown on every such broadcast until the stored
                // time moves on.
                NotificationHelper.showCycleChargeReminder(context);
            }
        }
    }

}
