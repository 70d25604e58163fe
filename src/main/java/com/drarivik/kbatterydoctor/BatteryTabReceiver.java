/*
 * Drives BatteryTabActivity from battery broadcasts: it updates the percentage text, reads the
 * stored remaining charge length, and moves between the normal tabs and the screen-saver drawer as
 * the plug state and mapped status change. The activity's firstRun flag links successive
 * broadcasts: unplugging or mapped status 6 arms it, and the first plugged broadcast with another
 * status switches to the charging tab and disarms it. For example, the sequence unplug, plug,
 * plug, status 6, plug switches tabs on the first and the last plugged broadcasts only.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor_jp.R;

final class BatteryTabReceiver extends BroadcastReceiver {

    /**
     * The receiver reads and writes this activity's views and fields directly, including
     * receiverRegistered, firstRun and chargingRemainMinutes.
     */
    final BatteryTabActivity activity;
    BatteryTabReceiver(BatteryTabActivity activity) {
        this.activity = activity;
    }

    /**
     * The receiverRegistered flag lives on the activity and makes register and unregister safe to
     * repeat. Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    void register(Context context) {
        if (!activity.receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
            context.registerReceiver(this, intentFilter);
            activity.receiverRegistered = true;
        }
    }

    void unregister(Context context) {
        if (activity.receiverRegistered) {
            context.unregisterReceiver(this);
            activity.receiverRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The app's own action takes the same path as the system broadcast. Only the percentage
        // text below is limited to the system action.
        if (action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED")) {
            // A missing level extra reads as 0 before DeviceUtils.getBatteryLevel maps it.
            int rawLevel = intent.getIntExtra("level", 0);
            int level = DeviceUtils.getBatteryLevel(rawLevel);

            /* update battery percentage value */
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                activity.levelView.setText(activity.getString(R.string.percentage_value, level));
            }

            /* update charging status */
            int plugged = intent.getIntExtra("plugged", -1);
            int stat = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // The raw status goes through settings.getBatteryStatus, and only that result is
            // compared with 6 below.
            int newStat = activity.settings.getBatteryStatus(stat);
            // Read again on every matching broadcast, whichever branch runs next.
            activity.chargingRemainMinutes = activity.settings.getBatteryRemainLength();

            // Only 0 takes this branch. A missing "plugged" extra defaults to -1 and is treated as
            // plugged.
            if (plugged == 0) {
                // Arms the one-time switch to the charging tab for the next plugged broadcast
                // whose status is not 6.
                activity.firstRun = true;
                // The drawer is closed with its animation before it is hidden, and the tab host is
                // shown again, so the normal tabs appear whenever the device is unplugged.
                if (activity.screenSaverDrawer.isOpened()) {
                    activity.screenSaverDrawer.animateClose();
                }
                activity.getTabHost().setVisibility(View.VISIBLE);
                activity.screenSaverDrawer.setVisibility(View.GONE);
            } else if (plugged != 0) {
                if (activity.firstRun && newStat != 6) { /* just started charging, switch to the charging tab */
                    activity.getTabHost().setCurrentTabByTag("tab_battery_charging");
                    // Index 2 is set together with the tab tag, so the indicator and the shown tab
                    // stay in step.
                    activity.tabLayout.setIndex(2);

                    activity.screenSaverDrawer.setVisibility(View.VISIBLE);
                    // The drawer is always made visible here, but it opens only when the
                    // auto-saver setting is on.
                    if (activity.settings.isAutoSaver()) {
                        activity.screenSaverDrawer.animateOpen();
                    }
                    // Disarmed here, so later plugged broadcasts leave the selected tab alone
                    // until unplugging or status 6 re-arms it.
                    activity.firstRun = false;
                } else if (newStat == 6) {
                    // Sets the charging title text, then re-arms firstRun and tidies up the drawer
                    // the same way unplugging does.
                    activity.chargingDoneView.setText(R.string.charging_title);

                    activity.firstRun = true;
                    if (activity.screenSaverDrawer.isOpened()) {
                        activity.screenSaverDrawer.animateClose();
                    }
                    activity.getTabHost().setVisibility(View.VISIBLE);
                    activity.screenSaverDrawer.setVisibility(View.GONE);
                }
            }
        }
    }
}
