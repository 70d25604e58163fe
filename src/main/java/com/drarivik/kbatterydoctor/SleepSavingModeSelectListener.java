/*
 * Every selection, including the first one a spinner reports after layout, writes its position
 * straight into savingModeIndex. The view and id are ignored, so the value is a plain adapter
 * position.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the first spinner's choice on the activity. When nothing is selected, the last recorded
 * position stays.
 */
final class SleepSavingModeSelectListener implements AdapterView.OnItemSelectedListener {
    final SleepInteModeActivity activity;

    SleepSavingModeSelectListener(final SleepInteModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        activity.savingModeIndex = position;
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
