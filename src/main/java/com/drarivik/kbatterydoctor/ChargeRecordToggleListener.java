package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.FlipListener;

final class ChargeRecordToggleListener implements FlipListener {
    final ChargeRecordActivity activity;
    ChargeRecordToggleListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onFlip(boolean isOn) {
		// true comes from a left-corner turn (one page back), false from a right-corner turn (forward).
		if (isOn) {
            ChargeRecordActivity.showPreviousMonth(activity);
		} else {
            ChargeRecordActivity.showNextMonth(activity);
		}
	}
}
