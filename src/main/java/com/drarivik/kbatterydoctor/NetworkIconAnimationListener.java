/*
 * When an animation on the status screen ends, this refreshes the available-time estimate. If
 * pendingUpdate is set, it also re-reads the mobile data state, shows either dataOnIcon or
 * dataOffIcon and hides the other. The state is stored in dataOn as 1 for on and 0 for off. It
 * works only on the activity's fields and keeps no state of its own.
 */
package com.drarivik.kbatterydoctor;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

final class NetworkIconAnimationListener implements Animation.AnimationListener {
    final BatteryStatusActivity activity;

    NetworkIconAnimationListener(final BatteryStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation arg0) {
        // The time estimate is refreshed on every animation end, whether or not pendingUpdate is
        // set.
        activity.updateAvailableTime();
        if (activity.pendingUpdate) {
            // above API level 8 the state is read through the connectivity manager
            if (Build.VERSION.SDK_INT > 8) {
                if (DeviceUtils.isMobileDataEnabled(activity.connectivityManager)) {
                    activity.dataOnIcon.setVisibility(View.VISIBLE);
                    activity.dataOffIcon.setVisibility(View.GONE);
                    activity.dataOn = 1;
                } else {
                    activity.dataOnIcon.setVisibility(View.GONE);
                    activity.dataOffIcon.setVisibility(View.VISIBLE);
                    activity.dataOn = 0;
                }
            } else {
                // At API level 8 and below the state comes from isMobileDataConnected with the
                // application context. The icon and dataOn changes are the same as in the other
                // branch.
                if (DeviceUtils.isMobileDataConnected(activity.getApplicationContext())) {
                    activity.dataOnIcon.setVisibility(View.VISIBLE);
                    activity.dataOffIcon.setVisibility(View.GONE);
                    activity.dataOn = 1;
                } else {
                    activity.dataOnIcon.setVisibility(View.GONE);
                    activity.dataOffIcon.setVisibility(View.VISIBLE);
                    activity.dataOn = 0;
                }
            }
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
