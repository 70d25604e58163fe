package com.drarivik.kbatterydoctor;

final class TimerTickRunnable implements Runnable {
    final BatteryTabActivity activity;

    TimerTickRunnable(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void run() {
        activity.timerHandler.sendEmptyMessage(0);
        activity.timerHandler.postDelayed(activity.timerRunnable, 1000);
    }
}
