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
		int cyclerIndex = activity.indexCycler.getIndex();

		// Redraws the current page and passes the same bitmap for both pages, so a turn cannot
		// reveal stale content.
		activity.calendarViews[cyclerIndex].draw(activity.currentCanvas);
		activity.pageView.setBitmaps(activity.currentBitmap, activity.currentBitmap);
		// postInvalidate can be called off the UI thread.
		activity.pageView.postInvalidate();
		
		Toast.makeText(activity.getApplicationContext(), R.string.clear_chargerecord_success, Toast.LENGTH_SHORT).show();
	}
}
