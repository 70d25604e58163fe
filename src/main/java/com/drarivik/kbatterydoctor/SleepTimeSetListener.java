/*
 * Takes the time picked in the dialog and passes it to setSleepTime as minutes since midnight,
 * with isStart telling the start from the end. For example, 22:30 gives 22 * 60 + 30 = 1350.
 */
package com.drarivik.kbatterydoctor;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class SleepTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SleepInteModeActivity activity;
    final boolean isStart;

    SleepTimeSetListener(final SleepInteModeActivity activity, final boolean isStart) {
        this.activity = activity;
        this.isStart = isStart;
    }

    @Override
    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        SleepInteModeActivity.setSleepTime(activity, isStart, hourOfDay * 60 + minute);
    }
}
