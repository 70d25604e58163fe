/*
 * When an animation on the status screen ends, this posts a FlipTask to shortcutView's message
 * queue, so the task runs on the UI thread after the current callback returns, not inside it.
 */
package com.drarivik.kbatterydoctor;

import android.view.animation.Animation;

final class StatusAnimationListener implements Animation.AnimationListener {
    final BatteryStatusActivity activity;

    StatusAnimationListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation arg0) {
        activity.shortcutView.post(new FlipTask(activity));
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
