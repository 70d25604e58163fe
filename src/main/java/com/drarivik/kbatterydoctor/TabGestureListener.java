/*
 * Opens or closes the screen-saver drawer on a rightward fling, first making the TabHost visible
 * again; every other gesture callback returns false or does nothing, leaving the events
 * unconsumed.
 */
package com.drarivik.kbatterydoctor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class TabGestureListener implements GestureDetector.OnGestureListener {
    final BatteryTabActivity activity;
    TabGestureListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Flings with more than 180 pixels of vertical travel are rejected as not horizontal.
			if (Math.abs(e1.getY() - e2.getY()) > 180.0F) {
				return false;
			}
	
			// Example: a fling from (100, 300) to (200, 350) at 150 px/s moves 100 right and 50
			// down, so the drawer toggles.
			if ((e2.getX() - e1.getX() > 60.0F) && (Math.abs(velocityX) > 100.0F)) {
                activity.getTabHost().setVisibility(View.VISIBLE);
				activity.screenSaverDrawer.animateToggle();
				return true;
			}
		}catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
