/*
 * Prepares the screen when the sliding drawer opens. It keeps the screen on while plugged in,
 * starts the heartbeat animation, and sets window brightness by display size. It also schedules
 * refreshRunnable after one second and hides the TabHost, which TabGestureListener shows again.
 */
package com.drarivik.kbatterydoctor;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SlidingDrawer;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

final class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
    final BatteryTabActivity activity;
	
    DrawerOpenListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onDrawerOpened() {
        DeviceUtils.enableStayOnWhilePluggedIn(activity.getContentResolver());
        activity.heartbitImage.startAnimation(activity.heartbeatAnimation);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // small screens and high-density screens get the lower brightness
        if ((dm.widthPixels < 800 && dm.heightPixels <= 480) || !(dm.density < 1.5F)) {
            DeviceUtils.setActivityBrightness(activity, 28);
        } else {
            DeviceUtils.setActivityBrightness(activity, 51);
        }
        activity.refreshHandler.postDelayed(activity.refreshRunnable, 1000L);
        activity.getTabHost().setVisibility(View.GONE);
	}
}
