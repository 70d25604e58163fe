/*
 * Each size change of the page widget is passed to the activity's static initPageBitmaps, so that
 * call runs again with the new width and height whenever the widget is resized.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.SizeChangeListener;

final class ChargeRecordSizeListener implements SizeChangeListener {
    final ChargeRecordActivity activity;
    ChargeRecordSizeListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }
	@Override
	public void onSizeChanged(int width, int height) {
		// Forwards the page widget's new size unchanged.
		ChargeRecordActivity.initPageBitmaps(activity, width, height);
	}
}
