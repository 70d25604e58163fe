package com.drarivik.kbatterydoctor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * 在整点前后将当前电量记录下来
 */
public final class BatteryLevelRecorder {
    public static final int[] TIME_SLOTS = new int[] {0, 4, 8, 12, 16, 20};

    /**
     * Records only within three minutes of the hour. A reading at minute 57, 58 or 59 goes under
     * the next hour, so 23:59 on the 5th is stored as day 6, hour 0.
     */
    public static void recordCurrentLevel(Context context, int minutes, int level) {
        if (minutes >= 57 || minutes <= 3) {
            Calendar c = Calendar.getInstance();
            if (minutes >= 57) {
                // Calendar carries the hour over into the next day and month.
                c.add(Calendar.HOUR_OF_DAY, 1);
            }
            saveLevelRecord(context, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), level);
        }
    }

    /**
     * The key holds only day of month and hour, so "bat_time_6_0" is overwritten by the same slot
     * in a later month.
     */
    public static void saveLevelRecord(Context context, int day, int hour, int level) {
        SharedPreferences mPrefs = context.getSharedPreferences("battery_level_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("bat_time_" + day + "_" + hour, level);
        // commit writes synchronously; its result is ignored.
        editor.commit();
    }
}
