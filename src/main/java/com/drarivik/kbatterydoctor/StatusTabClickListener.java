package com.drarivik.kbatterydoctor;

import android.view.View;

final class StatusTabClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;
	
    StatusTabClickListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View view) {
        // Index 1 pairs with the status tab tag. Keep both in step.
        activity.tabIndicator.setIndex(1);
        activity.getTabBar().selectTab("tab_battery_status");
	}
}
