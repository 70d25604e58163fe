package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.ToggleListener;

final class ChargeRecordToggleListener implements ToggleListener {
    final ChargeRecordActivity activity;
    ChargeRecordToggleListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onToggle(boolean isOn) {
		// true moves one page forward and false one page back.
		if (isOn) {
            activity.goToNext();
		} else {
            activity.goToPrevious();
		}
	}
}
