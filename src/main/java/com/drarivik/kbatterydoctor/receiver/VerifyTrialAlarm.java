/*
 * On the verify-trial broadcast, ends a running trial once 30 whole days have passed since its
 * start by setting status trial_invalid and the overdue flag; BatteryOptService then sends the
 * user to the license screen.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbatterydoctor.util.PreferenceStore;

public class VerifyTrialAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals("com.drarivik.kbatterydoctor.receiver.ACTION_VERIFY_TRIAL", intent.getAction())) {
            PreferenceStore ps = PreferenceStore.getInstance(context
                    .getApplicationContext());
            String status = ps.getRunningStatus();
            if (TextUtils.equals(status, "trial_valid")) {
                long startTime = ps.getTrialStartTime();
                long now = System.currentTimeMillis();
                long daydelta = 86400000;
                // Whole days by truncation: 29.9 days counts as 29, so expiry waits for day 30.
                int days = (int) ((now - startTime) / daydelta);
                if (days >= 30) {
                    ps.setRunningStatus("trial_invalid");
                    ps.setTrialOverdueStatus(true);
                }
            }
        }
    }

}
