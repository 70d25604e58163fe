/*
 * Each run sends message 0 to refreshHandler and then posts activity.refreshRunnable again after
 * 1000 ms. This repeats every second until it is removed from that handler.
 */
package com.drarivik.kbatterydoctor;

final class TabRefreshRunnable implements Runnable {
    final BatteryTabActivity activity;

    TabRefreshRunnable(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void run() {
        activity.refreshHandler.sendEmptyMessage(0);
        activity.refreshHandler.postDelayed(activity.refreshRunnable, 1000);
    }
}
