/*
 * Reports presses and releases on the added-time tip to the activity's statusTipUpdater handler as
 * codes 3 and 4. TimeLeftTipTouchListener sends the same codes, so the handler cannot tell which
 * tip was touched.
 */
package com.drarivik.kbatterydoctor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends message 3 on press and 4 on release; other actions send nothing. Returning false leaves
 * the touch to the view's own handling.
 */
final class TimeAddTipTouchListener implements View.OnTouchListener {
    final BatteryStatusActivity activity;

    TimeAddTipTouchListener(final BatteryStatusActivity activity) {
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
