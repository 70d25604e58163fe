/*
 * Turns charger plug and unplug events into charge records and a charge score. A plug-in through
 * AC or USB stores the start level, the start time and a record id of 0 in the
 * "charge_record_preference" file, and marks the session as started. The custom battery action can
 * insert a full-charge record (type 2) partway through and save its id. On unplug, a session
 * longer than 10 minutes either inserts a new record or updates that saved one, then adjusts the
 * score in the store. Session state lives in this instance and in that preference file, so
 * register must run before broadcasts arrive, because it sets the store field.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.DateUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.util.Calendar;
import java.util.Date;

/**
 * 充电记录处理类
 */
public class ChargeRecordReceiver extends BroadcastReceiver {
    /**
     * True between a plug-in with AC or USB and the next unplug seen by this instance. It stops
     * the start data from being rewritten on every battery tick while charging.
     */
    private boolean chargeStarted = false;
    private PreferenceStore prefs;
    private ChargeRecordDao recordDb;
    /**
     * Filled on each unplug, before this session's record is inserted or updated, so it reflects
     * the database as it stood before this session was written.
     */
    boolean hasRecentRecord;

    public final void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
        context.registerReceiver(this, intentFilter);
        prefs = PreferenceStore.getInstance(context.getApplicationContext());
    }

    /**
     * 计算充电分数
     */
    private float applyRecordType(int recordType, float score) {

        // recordType: 1 is over 10 minutes, 3 is over 9 hours, 2 is the
        // full-charge record. Type 2 costs 2 points only after the 30-day gap. Type 3 always costs
        // 3. Any other type resets the score to 5, whatever score was passed in. Example: score 4
        // with type 3 gives 1.
        switch (recordType) {
        // Not reached from onReceive, which passes only type 1 or 3 here.
        case 2:
            if (hasLongGap()) {
                prefs.setScoreTip(3);
                score -= 2.0F;
            } else {
                prefs.setScoreTip(0);
            }
            break;
        case 3:
            prefs.setScoreTip(1);
            score -= 3.0F;
            break;
        // Type 1 lands here, so with a recent record present, or within the first 30 days, a
        // 10-minute to 9-hour session restores the score to the full 5.
        default:
            prefs.setScoreTip(0);
            score = 5.0F;
        }

        return score;
    }

    /**
     * 距首次运行日期是否已满30天
     */
    private boolean hasLongGap() {

        // The absolute value makes a first-run date that comes out as a negative day count pass
        // too. For example, -31 days counts as 31, which is at least 30.
        String firstRunDate = prefs.getFirstRunDate();
        return Math.abs(DateUtils.daysSince(firstRunDate)) >= 30L;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int lastBatteryLevel;
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            boolean isPlugged;

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only an EXTRA_PLUGGED of 0 ends a session. A missing extra (-1) neither ends nor
            // starts one.
            if (chargeStarted && plugged == 0) {
                // 移除充电插座
                int currentBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
                prefs.getBatteryStatus(currentBatteryStatus);
                recordDb = new ChargeRecordDao(context);
                // The DAO is created anew on each unplug, and the custom action creates its own.
                hasRecentRecord = recordDb.hasRecentCompletedRecord();
                final String CHARGE_RECORD_PREF = "charge_record_preference";
                SharedPreferences chargePrefs = context.getSharedPreferences(CHARGE_RECORD_PREF,
                    Context.MODE_PRIVATE);
                long chargeStartTime = chargePrefs
                        .getLong("charge_start_time", 0);

                Date currentTime = new Date();
                // If no start time is stored, the default of 0 makes the interval the whole epoch
                // time, so the session is treated as longer than 9 hours (type 3).
                long chargeIntervals = currentTime.getTime() - chargeStartTime;
                // Example: a 2-hour session is 7,200,000 ms, which is above 600,000 and below
                // 32,400,000, so it becomes type 1. A 5-minute session writes nothing and changes
                // no score.
                if (chargeIntervals > 600000L) {
                    // 充电间隔时间超过10分钟
                    int recordType = 1;
                    if (chargeIntervals > 32400000L) {
                        // 充电间隔超过9小时
                        recordType = 3;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(chargeStartTime);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    int pluggedStatus = prefs.getPluggedStatus();
                    int startLevel = chargePrefs.getInt("charge_start_level",
                        0);
                    long recordId = chargePrefs.getLong("charge_record_id", 0);

                    // An id of 0 means the custom action has not inserted a full-charge record for
                    // this session, so the whole session is written here with its duration type.
                    if (recordId == 0) {
                        // 新的充电记录,插入一条有整个充电过程的记录
                        recordDb.insertRecord(year, month, dayOfMonth,
                            recordType, calendar.getTime(), new Date(), pluggedStatus, startLevel);
                    } else {
                        // 已有充电记录,更新结束时间
                        if (recordType == 3) {
                            // A type 3 session that already has a full-charge record is marked
                            // interrupted before its end time is set to now.
                            recordDb.markRecordInterrupted(recordId);
                        }
                        recordDb.updateEndTime(recordId, new Date());
                    }

                    // The score starts from the store's base value on every unplug, not from the
                    // last saved score.
                    float score = prefs.getScoreBase();

                    // 计算分数
                    if (hasRecentRecord) {
                        score = applyRecordType(recordType, score);
                    } else {
                        // When there is no recent record and the first run was at least 30 days
                        // ago, type 1 costs 2 points (tip 2) and type 3 costs 3 (tip 1). Example:
                        // base 5 and type 1 gives 3.
                        if (hasLongGap()) {
                            if (recordType == 1) {
                                prefs.setScoreTip(2);
                                score -= 2.0F;
                            } else {
                                prefs.setScoreTip(1);
                                score -= 3.0F;
                            }
                        } else {
                            score = applyRecordType(recordType, score);
                        }
                    }

                    // Scores are floored at 0. Example: base 2 with a type 3 penalty gives -1,
                    // which is stored as 0.
                    score = score <= 0 ? 0 : score;
                    prefs.setScore(score);
                }
                // The session ends here whether or not a record was written. Setting isPlugged to
                // false keeps the block below from starting a new session on this same broadcast.
                chargeStarted = false;
                isPlugged = false;
            } else {
                // Only AC and USB start a session. Any other plug value leaves isPlugged false.
                isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
            }
            /**
             * 放入充电的时候,并且不是已经记录了开始时间,那么记录开始时间和开始电池电量
             */
            if (isPlugged && !chargeStarted) {
                // 刚开始充电,记录下当前电量和时间
                lastBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final String CHARGE_RECORD_PREF = "charge_record_preference";
                SharedPreferences chargePrefs = context.getSharedPreferences(CHARGE_RECORD_PREF,
                    Context.MODE_PRIVATE);

                // clear() drops the previous session's keys, including any saved record id.
                // commit() writes synchronously, so the unplug path and the custom action read
                // these new values.
                SharedPreferences.Editor editor = chargePrefs.edit();
                editor.clear();
                editor.putInt("charge_start_level", lastBatteryLevel);
                editor.putLong("charge_start_time", new Date().getTime());
                editor.putLong("charge_record_id", 0);
                editor.commit();
                chargeStarted = true;
            }
        }

        // This is a separate check, not an else branch. A broadcast carrying this action skips the
        // block above and is handled only here.
        if ("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED".equals(action)) {
            int currentBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
            int batteryStatus = prefs.getBatteryStatus(currentBatteryStatus);

            final String CHARGE_RECORD_PREF = "charge_record_preference";
            SharedPreferences chargePrefs = context.getSharedPreferences(CHARGE_RECORD_PREF,
                Context.MODE_PRIVATE);
            long chargeRecordId = chargePrefs.getLong("charge_record_id", 0);
            // A full-charge record is added only once per session. After its id is saved, a
            // nonzero id blocks any further insert until the next plug-in clears the file.
            if (batteryStatus == 6 && chargeRecordId == 0) {
                chargePrefs = context.getSharedPreferences(CHARGE_RECORD_PREF,
                    Context.MODE_PRIVATE);
                int startLevel = chargePrefs.getInt("charge_start_level", 0);
                long startTime = chargePrefs.getLong("charge_start_time", 0);
                Date currentTime = new Date();
                long chargeIntervals = currentTime.getTime() - startTime;
                // Example: a session that started at 15% and has run 20 minutes is recorded. One
                // that started at 25%, or that started 5 minutes ago, is not.
                if (chargeIntervals > 600000L && startLevel <= 20) {
                    recordDb = new ChargeRecordDao(context);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    int pluggedStatus = prefs.getPluggedStatus();
                    long recordId = recordDb.insertRecord(year, month, dayOfMonth,
                        2, calendar.getTime(), new Date(), pluggedStatus, startLevel);
                    SharedPreferences.Editor editor = chargePrefs.edit();
                    // Saving the id sends the later unplug down the update branch instead of
                    // inserting a second record.
                    editor.putLong("charge_record_id", recordId);
                    editor.commit();
                    DeviceUtils.updateAverageChargeTime(context);
                }
            }
        }
    }

}
