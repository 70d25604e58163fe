package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.ToggleListener;

final class ChargeRecordToggleListener implements ToggleListener {
    final ChargeRecordActivity activity;
    ChargeRecordToggleListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onToggle(boolean isOn) {
		// true comes from a left-corner turn (one page back), false from a right-corner turn (forward).
		if (isOn) {
            ChargeRecordActivity.showPreviousMonth(activity);
		} else {
            ChargeRecordActivity.showNextMonth(activity);
		}
	}
}
