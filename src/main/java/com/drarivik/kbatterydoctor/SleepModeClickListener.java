/*
 * Click handler for the sleep mode screen, dispatching by view id. The switch flips
 * sleepModeEnabled, swaps its open or close background and calls updateModeViews. The start and
 * end time views open the time picker, with true for the start and false for the end. Any other id
 * does nothing.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

final class SleepModeClickListener implements View.OnClickListener {
    final SleepInteModeActivity activity;

    SleepModeClickListener(final SleepInteModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
        case R.id.sleep_mode_switch:
            activity.sleepModeEnabled = !activity.sleepModeEnabled;
            activity.sleepModeSwitch.setBackgroundResource(activity.sleepModeEnabled ? R.drawable.open : R.drawable.close);
            activity.updateModeViews();
            break;
        case R.id.sleep_start_time:
            SleepInteModeActivity.showTimePicker(activity, true);
            break;
        case R.id.sleep_end_time:
            SleepInteModeActivity.showTimePicker(activity, false);
            break;
        default:
        }
    }
}
