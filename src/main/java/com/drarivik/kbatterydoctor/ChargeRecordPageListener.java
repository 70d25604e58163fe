package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.StoreListener;

final class ChargeRecordPageListener implements StoreListener {
    final ChargeRecordActivity activity;

    ChargeRecordPageListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void clear() {
		// clear moves forward and close moves back, both with 2000.
		activity.turnToNext(2000);
	}

	@Override
	public void close() {
        activity.turnToPrevious(2000);
	}
}
