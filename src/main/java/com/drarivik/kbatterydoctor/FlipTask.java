/*
 * Runnable that swaps which of two views is visible and then plays the closing part of a flip on
 * shortcutView, turning it from rotateSign*270 to rotateSign*360 degrees about its centre in 500
 * ms. It reads and writes fields of BatteryStatusActivity directly and hands the end of the
 * animation to activity.rotateEndListener.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.drarivik.kbatterydoctor.util.FlipAnimation;
import com.drarivik.kbatterydoctor_jp.R;

final class FlipTask implements Runnable {
    final BatteryStatusActivity activity;

    FlipTask(BatteryStatusActivity statusActivity) {
        this(statusActivity, (byte) 0);
    }

    private FlipTask(BatteryStatusActivity statusActivity, byte b) {
        activity = statusActivity;
    }

    @Override
    public final void run() {
        // The pivot is the view's centre: a 300 by 120 view turns about (150, 60).
        float width = ((float) activity.shortcutView.getWidth()) / 2.0f;
        float height = ((float) activity.shortcutView.getHeight()) / 2.0f;
        // Only the data shortcut toggles: animDirection 1 shows showView and becomes 2, while 2 or
        // any other value shows hideView and becomes 1. Every other shortcut always ends on
        // showView with pendingUpdate false.
        if (activity.clickedShortcutId == R.id.shortcut_linear_data) {
            activity.pendingUpdate = true;
            if (activity.animDirection == 1) {
                activity.hideView.setVisibility(View.GONE);
                activity.showView.setVisibility(View.VISIBLE);
                activity.showView.requestFocus();
                activity.animDirection = 2;
            } else {
                activity.showView.setVisibility(View.GONE);
                activity.hideView.setVisibility(View.VISIBLE);
                activity.hideView.requestFocus();
                activity.animDirection = 1;
            }
        } else {
            activity.pendingUpdate = false;
            activity.hideView.setVisibility(View.GONE);
            activity.showView.setVisibility(View.VISIBLE);
            activity.showView.requestFocus();
        }
        FlipAnimation flipAnimation = new FlipAnimation((float) (activity.rotateSign * 270), (float) (activity.rotateSign * 360), width, height, false);
        flipAnimation.setDuration(500L);
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new DecelerateInterpolator());
        flipAnimation.setAnimationListener(activity.rotateEndListener);
        activity.shortcutView.startAnimation(flipAnimation);
    }
}
