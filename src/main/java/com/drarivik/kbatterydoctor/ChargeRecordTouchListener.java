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
		if(v == activity.pageView){
			if (!activity.pageView.consumeTouch(event) && activity.pageView.isTurnEnabled()) {
				// Both pages are rendered on ACTION_DOWN before handleTouch, so a turn starts with
				// fresh bitmaps.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// A turn still running is stopped before the new touch point is set.
					activity.pageView.abortTurn();
					activity.pageView.setTouchPoint(event.getX(), event.getY());
					activity.calendarViews[activity.currentIndex].draw(activity.currentCanvas);
					// The second page is the neighbour in the turn's direction: previous when
					// turning back, next otherwise.
					if (activity.pageView.isTurningBack()) {
						int cyclerIndex = activity.indexCycler.getIndex();
						cyclerIndex = activity.indexCycler.previousIndex(cyclerIndex);
						activity.calendarViews[cyclerIndex].draw(activity.nextCanvas);
					} else {
						int cyclerIndex = activity.indexCycler.getIndex();
						cyclerIndex = activity.indexCycler.nextIndex(cyclerIndex);
						activity.calendarViews[cyclerIndex].draw(activity.nextCanvas);
					}
					activity.pageView.setBitmaps(activity.currentBitmap, activity.nextBitmap);
				}
				activity.pageView.handleTouch(event);
			}
			// Always true for pageView, even when the touch was consumed or turning is disabled.
			return true;
		}
		return false;
	}
}
