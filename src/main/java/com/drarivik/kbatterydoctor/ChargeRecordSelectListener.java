package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.SelectionListener;

final class ChargeRecordSelectListener implements SelectionListener {
    final ChargeRecordActivity activity;
    ChargeRecordSelectListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onSelected(int currentYear, int currentMonth) {
		// Forwards the selected year and month unchanged.
		ChargeRecordActivity.initPageBitmaps(activity, currentYear, currentMonth);
	}
}
