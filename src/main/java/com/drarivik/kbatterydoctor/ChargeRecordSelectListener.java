package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.SizeChangeListener;

final class ChargeRecordSelectListener implements SizeChangeListener {
    final ChargeRecordActivity activity;
    ChargeRecordSelectListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onSizeChanged(int currentYear, int currentMonth) {
		// Forwards the selected year and month unchanged.
		ChargeRecordActivity.initPageBitmaps(activity, currentYear, currentMonth);
	}
}
