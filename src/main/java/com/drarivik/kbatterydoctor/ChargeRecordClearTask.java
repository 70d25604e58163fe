/*
 * Repaints the calendar after records are cleared: it draws the current page's view onto
 * leftCanvas, gives leftBitmap to both sides of the page widget, requests a redraw, and then shows
 * a success toast.
 */
package com.drarivik.kbatterydoctor;

import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

final class ChargeRecordClearTask implements Runnable {
    final ChargeRecordActivity activity;
	
	ChargeRecordClearTask(ChargeRecordActivity activity) {
        this.activity = activity;
	}

	@Override
	public void run() {
		int cyclerIndex = activity.pageHelper.getIndex();

		activity.calendarViews[cyclerIndex].draw(activity.leftCanvas);
		activity.pageWidget.setBitmaps(activity.leftBitmap, activity.leftBitmap);
		// postInvalidate, unlike invalidate, may be called from a non-UI thread.
		activity.pageWidget.postInvalidate();
		
		Toast.makeText(activity.getApplicationContext(), R.string.clear_chargerecord_success, Toast.LENGTH_SHORT).show();
	}
}
