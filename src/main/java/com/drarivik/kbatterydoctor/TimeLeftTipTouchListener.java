/*
 * Forwards presses and releases on the time-left tip to statusTipUpdater. The listener keeps no
 * state, so an ACTION_CANCEL after a press sends no 4, and the handler may see a press without a
 * release.
 */
package com.drarivik.kbatterydoctor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends the same codes 3 and 4 as TimeAddTipTouchListener, so both views drive the same tip.
 * Returning false keeps the view's own touch handling.
 */
final class TimeLeftTipTouchListener implements View.OnTouchListener {
    final BatteryStatusActivity activity;

    TimeLeftTipTouchListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.statusTipUpdater.sendEmptyMessage(3);
            break;
        case MotionEvent.ACTION_UP:
            activity.statusTipUpdater.sendEmptyMessage(4);
            break;
        }
        return false;
    }
}
