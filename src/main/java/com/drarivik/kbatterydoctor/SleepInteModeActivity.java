/*
 * Edits the sleep-mode settings: an on/off switch, a start and an end time held as minutes after
 * midnight, and two mode choices picked from spinners that share one list of built-in plus custom
 * mode names. onCreate loads every value from PreferenceStore into fields. The click, picker and
 * spinner listeners change those fields, and updateTimeLabels and updateModeViews redraw the
 * screen. Nothing is written back until the back key, when onKeyDown saves the fields and calls
 * scheduleSleepMode, which sets or cancels two daily broadcast alarms, one for the start action
 * and one for the end action.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepInteModeActivity extends Activity {

    private AlarmManager alarmManager;
    private TextView sleepStartTimeView,sleepEndTimeView,savingModeDesc,resavingModeDesc,
            sleepStartTimeDesc,sleepEndTimeDesc,modeTypeView,startSleepDelimiter, endSleepDelimiter;
    private PreferenceStore settings;
    private List modeNames, resavingModeNames;
    private Spinner savingModeSpinner, resavingModeSpinner;
    /**
     * Minutes after midnight, hour * 60 + minute, so 23:30 is held as 1410. setSleepTime refuses a
     * value equal to the other end of the range.
     */
    int sleepStartMinutes = 0;
    int sleepEndMinutes = 0;
    /**
     * Positions in modeNames and resavingModeNames. The two lists hold the same names in the same
     * order, so one index range fits both.
     */
    int savingModeIndex, resavingModeIndex;
    TextView sleepModeSwitch;
    /**
     * Switch state. When it is false, updateModeViews greys out and disables the dependent
     * controls.
     */
    boolean sleepModeEnabled;
    private View.OnClickListener clickListener = new SleepModeClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_intel_mode);
        settings = PreferenceStore.getInstance(getApplicationContext());
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The saving mode position defaults to 1 and the resaving mode position to 0. Both are
        // clamped against the list size further down.
        savingModeIndex = settings.getSleepModePosition(1);
        resavingModeIndex = settings.getTempSleepModePosition(0);
        TextView titleTxtView = (TextView) this.findViewById(R.id.custom_title_txt);
        titleTxtView.setText(R.string.sleep_intel_mode);
        sleepModeSwitch = (TextView) findViewById(R.id.sleep_mode_switch);

        sleepModeEnabled = settings.isSleepModeSwitch();
        sleepModeSwitch.setBackgroundResource(sleepModeEnabled ? R.drawable.open : R.drawable.close);
        sleepModeSwitch.setOnClickListener(clickListener);

        sleepStartTimeView = (TextView) findViewById(R.id.sleep_start_time);
        sleepStartTimeView.setOnClickListener(clickListener);

        sleepEndTimeView = (TextView) findViewById(R.id.sleep_end_time);
        sleepEndTimeView.setOnClickListener(clickListener);

        savingModeDesc = (TextView) findViewById(R.id.saving_mode_desc);
        resavingModeDesc = (TextView) findViewById(R.id.resaving_mode_desc);
        sleepStartTimeDesc = (TextView) findViewById(R.id.sleep_start_time_desc);
        sleepEndTimeDesc = (TextView) findViewById(R.id.sleep_end_time_desc);
        modeTypeView = (TextView)findViewById(R.id.mode_type);
        startSleepDelimiter= (TextView)findViewById(R.id.start_sleep_delimiter);
        endSleepDelimiter= (TextView)findViewById(R.id.end_sleep_delimiter);

        modeNames = new ArrayList();
        settings = PreferenceStore.getInstance(this
                .getApplicationContext());
        // The three built-in names come first, so positions 0 to 2 always mean the same built-in
        // modes whatever custom modes follow.
        modeNames.add(this.getString(R.string.super_mode));
        modeNames.add(this.getString(R.string.clock_mode));
        modeNames.add(this.getString(R.string.defualt_mode));

        resavingModeNames =new ArrayList();
        resavingModeNames.add(this.getString(R.string.super_mode));
        resavingModeNames.add(this.getString(R.string.clock_mode));
        resavingModeNames.add(this.getString(R.string.defualt_mode));
        // Custom names are stored as one pipe-separated string. split takes a regular expression,
        // so the pipe is escaped, and an empty string adds nothing. For example "A|B" adds A and B
        // at positions 3 and 4 of both lists.
        String customList = this.settings.getCustomUserModeList();
        if (!"".equals(customList)) {
            String[] customStr = customList.split("\\|");
            for (int i = 0; i < customStr.length; i++) {
                modeNames.add(customStr[i]);
                resavingModeNames.add(customStr[i]);
            }
        }

        savingModeSpinner = (Spinner) this.findViewById(R.id.saving_mode_list);
        // A stored position can outrun the list when custom modes have since been removed, and
        // then the saving mode falls back to 1. With four names and a stored 5, the spinner
        // selects position 1.
        savingModeIndex = savingModeIndex < modeNames.size() ? savingModeIndex : 1;
        ArrayAdapter aa = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, modeNames);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        savingModeSpinner.setAdapter(aa);
        savingModeSpinner.setSelection(savingModeIndex);
        savingModeSpinner.setOnItemSelectedListener(new SleepSavingModeSelectListener(this));

        resavingModeSpinner = (Spinner) this.findViewById(R.id.resaving_mode_list);
        // The same clamp applies to the resaving mode, falling back to 0. The two lists have equal
        // sizes, so checking modeNames is enough.
        resavingModeIndex = resavingModeIndex < modeNames.size() ? resavingModeIndex : 0;
        ArrayAdapter resavingAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, resavingModeNames);
        resavingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resavingModeSpinner.setAdapter(resavingAdapter);
        resavingModeSpinner.setSelection(resavingModeIndex);
        resavingModeSpinner.setOnItemSelectedListener(new SleepResavingModeSelectListener(this));

        // updateModeViews has to run after both spinners exist, since it calls methods on them.
        sleepStartMinutes = settings.getSleepModeStartTime();
        sleepEndMinutes = settings.getSleepModeEndTime();
        updateTimeLabels();
        updateModeViews();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled. Repeats from a held key fall through and return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // All fields are written back here. The mode names are looked up by index, so each
            // stored name matches its stored position.
            settings.setSleepModeSwitch(sleepModeEnabled);
            settings.setSleepModeStartTime(sleepStartMinutes);
            settings.setSleepModeEndTime(sleepEndMinutes);
            settings.setSleepModePosition(savingModeIndex);
            settings.setSleepModeName((String)modeNames.get(savingModeIndex));
            settings.setTempSleepModePosition(resavingModeIndex);
            settings.setTempSleepModeName((String)resavingModeNames.get(resavingModeIndex));
            Calendar now = Calendar.getInstance();
            // The current time is put in the same minutes-after-midnight form as the start and end
            // values, e.g. 21:05 gives 1265, so scheduleSleepMode can compare them.
            int nowMins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            scheduleSleepMode(sleepModeEnabled,alarmManager,this,sleepStartMinutes,sleepEndMinutes,nowMins);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Formats both times as zero-padded HH:mm, so 545 minutes shows as 09:05. The views are looked
     * up by id again rather than read from the fields.
     */
    final void updateTimeLabels() {
        ((TextView) this.findViewById(R.id.sleep_start_time)).setText(String.format(
                "%02d:%02d", sleepStartMinutes / 60,
                sleepStartMinutes % 60));
        ((TextView) this.findViewById(R.id.sleep_end_time)).setText(String.format(
                "%02d:%02d", sleepEndMinutes / 60,
                sleepEndMinutes % 60));
    }

    /**
     * Sets enabled state, clickability, background and text colour of every dependent control from
     * sleepModeEnabled alone, so it can run again after the switch changes. The switch view itself
     * is not touched.
     */
    final void updateModeViews() {
        int colorUnEnable = Color.GRAY;
        int colorEnable   = Color.WHITE;
        if (sleepModeEnabled){
            savingModeSpinner.setEnabled(true);
            resavingModeSpinner.setEnabled(true);
            sleepStartTimeView.setClickable(true);
            sleepEndTimeView.setClickable(true);
            savingModeSpinner.setBackgroundResource(R.drawable.sleep_bg_selector);
            resavingModeSpinner.setBackgroundResource(R.drawable.sleep_bg_selector);
            sleepStartTimeView.setBackgroundResource(R.drawable.sleep_bg_selector);
            sleepEndTimeView.setBackgroundResource(R.drawable.sleep_bg_selector);
            savingModeDesc.setTextColor(colorEnable);
            resavingModeDesc.setTextColor(colorEnable);
            sleepStartTimeDesc.setTextColor(colorEnable);
            sleepEndTimeDesc.setTextColor(colorEnable);
            modeTypeView.setTextColor(colorEnable);
            startSleepDelimiter.setTextColor(colorEnable);
            endSleepDelimiter.setTextColor(colorEnable);
        }else{
            savingModeSpinner.setEnabled(false);
            resavingModeSpinner.setEnabled(false);
            sleepStartTimeView.setClickable(false);
            sleepEndTimeView.setClickable(false);
            savingModeSpinner.setBackgroundResource(R.drawable.sleep_bg_gray);
            resavingModeSpinner.setBackgroundResource(R.drawable.sleep_bg_gray);
            sleepStartTimeView.setBackgroundResource(R.drawable.sleep_bg_gray);
            sleepEndTimeView.setBackgroundResource(R.drawable.sleep_bg_gray);
            savingModeDesc.setTextColor(colorUnEnable);
            resavingModeDesc.setTextColor(colorUnEnable);
            sleepStartTimeDesc.setTextColor(colorUnEnable);
            sleepEndTimeDesc.setTextColor(colorUnEnable);
            modeTypeView.setTextColor(colorUnEnable);
            startSleepDelimiter.setTextColor(colorUnEnable);
            endSleepDelimiter.setTextColor(colorUnEnable);
        }
    }

    // 开始时间与结束时间相同时只提示，不保存
    static void setSleepTime(SleepInteModeActivity activity, boolean isStart, int minutes) {
        // Example: with the end at 420 (07:00), choosing 07:00 as the start only shows the toast,
        // and sleepStartMinutes keeps its old value.
        if (isStart) {
            if (activity.sleepEndMinutes == minutes) {
                Toast.makeText(activity, activity.getString(R.string.sleep_intel_has_same_start_end),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (activity.sleepStartMinutes == minutes) {
            Toast.makeText(activity, activity.getString(R.string.sleep_intel_has_same_start_end),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // An accepted value changes only the field and its label. It reaches PreferenceStore and
        // the alarms when onKeyDown runs.
        if (isStart) {
            activity.sleepStartMinutes = minutes;
        } else {
            activity.sleepEndMinutes = minutes;
        }
        activity.updateTimeLabels();
    }

    /**
     * Opens a 24-hour TimePickerDialog seeded from the chosen field, so 1410 opens at 23:30. The
     * result goes to a SleepTimeSetListener built with the same isStart flag.
     */
    static void showTimePicker(SleepInteModeActivity activity, boolean isStart) {
        int hour = isStart ? activity.sleepStartMinutes / 60 : activity.sleepEndMinutes / 60;
        int minute = isStart ? activity.sleepStartMinutes % 60 : activity.sleepEndMinutes % 60;
        new TimePickerDialog(activity, new SleepTimeSetListener(activity, isStart), hour, minute, true).show();
    }

    /**
     * Sets a daily RTC_WAKEUP alarm for the start action at today's date with the given hour and
     * minute, with seconds and milliseconds cleared. The intent carries only an action, request
     * code 0 and no flags, so an equal intent reaches the same PendingIntent and this call
     * replaces any earlier start alarm.
     */
    private static final void scheduleStartAlarm(int startTime, Context ctx,
                                                 AlarmManager alarmManager) {
        Calendar c0 = Calendar.getInstance();
        c0.set(Calendar.HOUR_OF_DAY, startTime / 60);
        c0.set(Calendar.MINUTE, startTime % 60);
        c0.set(Calendar.SECOND, 0);
        c0.set(Calendar.MILLISECOND, 0);
        PendingIntent scheduleIntent1 = PendingIntent.getBroadcast(ctx,
                0, new Intent(
                        "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_START"),
                0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                c0.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                scheduleIntent1);
    }

    /**
     * Works the same way as scheduleStartAlarm for the end action. The two actions differ, so the
     * two alarms do not replace each other.
     */
    private static final void scheduleEndAlarm(int endTime, Context ctx,
                                               AlarmManager alarmManager) {
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, endTime / 60);
        c1.set(Calendar.MINUTE, endTime % 60);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        PendingIntent scheduleIntent2 = PendingIntent.getBroadcast(ctx,
                0, new Intent(
                        "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_END"),
                0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                c1.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                scheduleIntent2);
    }

    // 睡眠时段跨过零点时，按当前时间把开始或结束闹钟的首次触发日挪一天
    public static void scheduleSleepMode(boolean on, AlarmManager alarmManager, Context ctx, int startTime, int endTime,int nowMins) {
        // Only a range that crosses midnight, with start greater than end, takes the special
        // cases. Ordered or equal values, such as 60 to 420, set both alarms for today.
        if (on) {
            if ((startTime > endTime)) {
                // Example: start 1380 (23:00), end 420 (07:00), now 1410 (23:30). The start alarm
                // is set for today at 23:00, and the end alarm for 07:00 on the date of the
                // current time plus one day.
                if (nowMins > startTime) {
                    scheduleStartAlarm(startTime, ctx, alarmManager);
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(System.currentTimeMillis()+ AlarmManager.INTERVAL_DAY);
                    c1.set(Calendar.HOUR_OF_DAY, endTime / 60);
                    c1.set(Calendar.MINUTE, endTime % 60);
                    c1.set(Calendar.SECOND, 0);
                    c1.set(Calendar.MILLISECOND, 0);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            c1.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                            PendingIntent.getBroadcast(ctx, 0, new Intent(
                                            "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_END"),0)
                    );
                } else {
                    // Example: the same range with now at 300 (05:00). The first start trigger is
                    // built at 23:00 on the date of the current time minus one day, and the end
                    // alarm is set for today at 07:00.
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(System.currentTimeMillis()-AlarmManager.INTERVAL_DAY);
                    c1.set(Calendar.HOUR_OF_DAY, startTime / 60);
                    c1.set(Calendar.MINUTE, startTime % 60);
                    c1.set(Calendar.SECOND, 0);
                    c1.set(Calendar.MILLISECOND, 0);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            c1.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                            PendingIntent.getBroadcast(ctx, 0, new Intent(
                                            "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_START"),0)
                    );
                    scheduleEndAlarm(endTime, ctx, alarmManager);
                }
            } else {
                scheduleStartAlarm(startTime, ctx, alarmManager);
                scheduleEndAlarm(endTime, ctx, alarmManager);
            }
        } else {
            // Switching off cancels both actions. cancel finds the alarms because the rebuilt
            // intents match the scheduled ones, with the same request code 0.
            alarmManager.cancel(PendingIntent.getBroadcast(ctx, 0,
                    new Intent(
                            "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_START"),
                    0));
            alarmManager.cancel(PendingIntent.getBroadcast(ctx, 0,
                    new Intent(
                            "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_END"),
                    0));
        }
    }
}
