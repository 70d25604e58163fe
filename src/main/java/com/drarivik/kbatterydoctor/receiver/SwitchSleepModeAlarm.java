/*
 * Applies or reverts the sleep power mode when its start or end alarm broadcast arrives, only
 * while isSleepModeSwitch is on. Start saves the sleep mode's name and index as current, applies
 * it through PowerModeHelper and broadcasts action_change_mode; end does the same with the stored
 * temporary mode and clears the offline flag. A start during a call with index 1 sets that flag
 * instead, so PhoneSignalListener goes offline when the call ends.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kbatterydoctor.PowerModeHelper;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.Calendar;

/**
 * 睡眠模式闹钟广播接受者
 */
public class SwitchSleepModeAlarm extends BroadcastReceiver{
    
    /**
     * Start and end are compared with the current minute of the day (hour × 60 + minute); all four
     * fields are overwritten on each receive before use.
     */
    private int sleepStartTime = 0;
    private int sleepEndTime = 0;
    private Calendar calendar = null;
    private PreferenceStore settings = null;
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        settings  = PreferenceStore.getInstance(ctx);
        if (settings.isSleepModeSwitch()) {
            sleepStartTime = settings.getSleepModeStartTime();
            sleepEndTime = settings.getSleepModeEndTime();
            calendar = Calendar.getInstance();
            int currentDayTime = calendar.get(Calendar.HOUR_OF_DAY) 
                    * 60 + calendar.get(Calendar.MINUTE);
            if (intent.getAction().equals("com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_START")) {
                // Proceeds unless the current minute is past the end: start 1320, end 1380 at 1400
                // fails the first test; overnight 1380 to 420 at 600 fails the second; 1320 to
                // 1380 at 1000 proceeds. At the exact end minute end < now is false, so the action
                // still runs.
                if (!(sleepStartTime < sleepEndTime && sleepEndTime < currentDayTime)
                        && !(currentDayTime < sleepStartTime && sleepEndTime < currentDayTime)) {
                    int selectedPosition = settings.getSleepModePosition(1);
                    // 如果当前状态是接电话
                    if (settings.isCurrentPhoneState() && selectedPosition == 1) {
                        settings.setSwitchOffLine(true);
                    }
                    String name = settings.getSleepModeName(context.getString(R.string.clock_mode));
                    settings.setCurrentSavingMode(name);
                    settings.setCustomUserModeSelectedIndex(selectedPosition);
                    PowerModeHelper.applyMode(context, selectedPosition);
                    context.sendBroadcast(new Intent("action_change_mode"));
                }
            } else if (intent.getAction().equals("com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_END")) {
                if (!(sleepStartTime < sleepEndTime && sleepEndTime < currentDayTime)
                        && !(currentDayTime < sleepStartTime && sleepEndTime < currentDayTime)) {
                    String name = settings.getTempSleepModeName(context.getString(R.string.super_mode));
                    int selectedPosition = settings.getTempSleepModePosition(0);
                    settings.setCurrentSavingMode(name);
                    settings.setCustomUserModeSelectedIndex(selectedPosition);
                    PowerModeHelper.applyMode(context, selectedPosition);
                    settings.setSwitchOffLine(false);
                    context.sendBroadcast(new Intent("action_change_mode"));
                }
            }
        }
    }
    
}
