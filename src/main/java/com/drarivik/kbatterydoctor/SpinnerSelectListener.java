/*
 * Spinner listener that records the selected position as the activity's savingModeIndex; unlike
 * the low-battery spinner it refreshes nothing, and clearing the selection keeps the last value.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	final LowInteModeActivity activity;

	SpinnerSelectListener(LowInteModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		activity.savingModeIndex = position;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
