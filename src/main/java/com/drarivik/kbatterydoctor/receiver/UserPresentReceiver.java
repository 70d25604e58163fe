/*
 * Credits extra battery time for a memory clean when the user unlocks the screen. It needs at
 * least 10 cleaned processes, isScreenLockMemoryClean and at least one whole minute since the
 * stored clean time; the credit is a rate chosen by process count times a bucket of elapsed
 * minutes, and the stored total is never raised past 240 here.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceStore ps = PreferenceStore.getInstance(context.getApplicationContext());
        int releasedCount = ps.getMemCleanProcessCount();
        // The stored time defaults to now, giving 0 minutes and no credit when nothing is stored.
        int minutes = (int) ((System.currentTimeMillis() - ps.getMemCleanTime(System
                .currentTimeMillis())) / DateUtils.MINUTE_IN_MILLIS);
        if (releasedCount >= 10 && ps.isScreenLockMemoryClean() && minutes > 0) {
            int inc = 0;
            if (releasedCount < 15) {
                inc = DeviceUtils.randomInt(3, 2);
            } else if (releasedCount >= 15 && releasedCount < 20) {
                inc = DeviceUtils.randomInt(6, 4);
            } else if (releasedCount >= 20) {
                inc = 6;
            }

            // Elapsed minutes become a bucket from 1 to 5; for example 25 processes and 90 minutes
            // give 6 × 3 = 18.
            if (minutes > 0 && minutes < 30) {
                minutes = 1;
            } else if (minutes >= 30 && minutes < 60) {
                minutes = 2;
            } else if (minutes >= 60 && minutes < 120) {
                minutes = 3;
            } else if (minutes >= 120 && minutes < 180) {
                minutes = 4;
            } else if (minutes >= 180) {
                minutes = 5;
            }
            int extra = inc * minutes;
            int memExtTime = ps.getMemclnExtTime();
            if (memExtTime < 240) {
                // Clamps to the cap: with 230 stored, 18 becomes 10; once 240 is stored nothing is
                // shown and the process count is left as it is.
                if (memExtTime + extra > 240) {
                    extra = 240 - memExtTime;
                }
                ps.setMemclnExtTime(memExtTime + extra);
                Toast.makeText(context,
                        context.getString(R.string.memoryclean_toast, releasedCount, extra),
                        Toast.LENGTH_LONG).show();
                ps.setMemCleanProcessCount(0);
            }

        }
    }

}
