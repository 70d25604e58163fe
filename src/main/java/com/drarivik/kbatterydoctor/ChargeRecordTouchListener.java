/*
 * Drives the page-curl widget by hand. Touches on pageWidget that it does not treat as a tap or
 * swipe, and that fall in its corner area, are fed to handleTouchDrag; on the initial press the
 * two page images are prepared first.
 */
package com.drarivik.kbatterydoctor;

import android.view.MotionEvent;
import android.view.View;

final class ChargeRecordTouchListener implements View.OnTouchListener {
    final ChargeRecordActivity activity;
	
	ChargeRecordTouchListener(ChargeRecordActivity activity) {
        this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == activity.pageWidget){
			if (!activity.pageWidget.handleTapOrSwipe(event) && activity.pageWidget.isInCornerArea()) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					activity.pageWidget.stopAnimation();
					activity.pageWidget.updateCornerState(event.getX(), event.getY());
					// The current page goes on leftCanvas and the page to reveal goes on
					// rightCanvas: the previous page when the grabbed corner is on the left, the
					// next page otherwise.
					activity.calendarViews[activity.currentIndex].draw(activity.leftCanvas);
					if (activity.pageWidget.isCornerOnLeft()) {
						int cyclerIndex = activity.pageHelper.getIndex();
						cyclerIndex = activity.pageHelper.previousIndex(cyclerIndex);
						activity.calendarViews[cyclerIndex].draw(activity.rightCanvas);
					} else {
						int cyclerIndex = activity.pageHelper.getIndex();
						cyclerIndex = activity.pageHelper.nextIndex(cyclerIndex);
						activity.calendarViews[cyclerIndex].draw(activity.rightCanvas);
					}
					activity.pageWidget.setBitmaps(activity.leftBitmap, activity.rightBitmap);
				}
				activity.pageWidget.handleTouchDrag(event);
			}
			// Always true for pageWidget, even when the touch was consumed or turning is disabled.
			return true;
		}
		// Touches on any other view are not consumed.
		return false;
	}
}
