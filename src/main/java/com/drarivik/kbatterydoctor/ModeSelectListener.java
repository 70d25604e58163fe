/*
 * Spinner listener that stores the selected position as lowBatteryIndex and then refreshes the
 * mode tip for that index; clearing the selection changes nothing.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

final class ModeSelectListener implements AdapterView.OnItemSelectedListener {
	final LowInteModeActivity activity;

	ModeSelectListener(LowInteModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		activity.lowBatteryIndex = position;
		activity.updateModeTip(activity.lowBatteryIndex);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
