/*
 * Undoes the drawer-open settings when the sliding drawer closes. It stops the heartbeat image
 * animation, turns off stay-on-while-plugged-in, resets the window brightness, and removes the
 * pending refresh runnable posted on open.
 */
package com.drarivik.kbatterydoctor;

import android.widget.SlidingDrawer;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
    final BatteryTabActivity activity;
	
    DrawerCloseListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onDrawerClosed() {
        activity.heartbitImage.clearAnimation();
        DeviceUtils.disableStayOnWhilePluggedIn(activity.getContentResolver());
        // With auto-brightness off, the window returns to the system brightness value; with it on,
        // the fixed value 51 is used instead.
        if (!DeviceUtils.isAutoBrightnessEnabled(activity.getContentResolver())) {
            DeviceUtils.setActivityBrightness(activity, DeviceUtils.getScreenBrightness(activity.getContentResolver()));
        } else {
            DeviceUtils.setActivityBrightness(activity, 51);
        }
        activity.refreshHandler.removeCallbacks(activity.refreshRunnable);
	}
}
