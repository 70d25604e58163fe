package com.drarivik.kbatterydoctor;

import android.view.View;

final class SavingModeClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;

    SavingModeClickListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.tabBar.setIndex(3);
        activity.getTracker().recordEvent("tab_saving_mode");
    }
}
