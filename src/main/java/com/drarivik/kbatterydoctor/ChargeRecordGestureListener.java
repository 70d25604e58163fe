/*
 * Turns horizontal flings on the charge record screen into page turns by calling turnToNext or
 * turnToPrevious with 1200, and returns true to consume the fling.
 */
package com.drarivik.kbatterydoctor;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ChargeRecordGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ChargeRecordActivity activity;
    ChargeRecordGestureListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A fling needs more than 120 px of horizontal travel and more than 200 px/s of
			// horizontal speed. For example, moving x from 400 to 250 at 300 px/s turns to the
			// next page.
			if ((e1.getX() - e2.getX() > 120.0F) && (Math.abs(velocityX) > 200.0F)) {
                activity.turnToNext(1200);
				return true;
			}  else if ((e2.getX() - e1.getX() > 120.0F) && (Math.abs(velocityX) > 200.0F)) {
                activity.turnToPrevious(1200);
				return true;
			}
		}catch (Exception e) {
		}
		// Short or slow flings, and any exception thrown while checking one, end here unconsumed.
		return false;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return super.onSingleTapUp(event);
	}
}
