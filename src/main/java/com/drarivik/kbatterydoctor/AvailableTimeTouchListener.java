/*
 * Turns presses and releases on the remaining-time area into messages for the activity's
 * statusTipUpdater handler, which decides what they mean. The listener holds no state, so each
 * event is handled on its own.
 */
package com.drarivik.kbatterydoctor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends message 1 on press and 2 on release; other actions such as cancel send nothing. Returning
 * false lets the view still handle the touch, including clicks.
 */
final class AvailableTimeTouchListener implements View.OnTouchListener {
    final BatteryStatusActivity activity;

    AvailableTimeTouchListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.statusTipUpdater.sendEmptyMessage(1);
            break;
        case MotionEvent.ACTION_UP:
            activity.statusTipUpdater.sendEmptyMessage(2);
            break;
        }
        return false;
    }
}
