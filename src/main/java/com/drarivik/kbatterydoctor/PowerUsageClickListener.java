package com.drarivik.kbatterydoctor;

import android.view.View;

final class PowerUsageClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;

    PowerUsageClickListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.tabBar.setIndex(4);
        activity.getTracker().recordEvent("tab_power_usage");
    }
}
