/*
 * Switches to the status tab by setting the custom tab bar's index to 1 and selecting the TabHost
 * tab tagged tab_battery_status.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class StatusTabClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;
	
    StatusTabClickListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View view) {
        activity.tabLayout.setIndex(1);
        activity.getTabHost().setCurrentTabByTag("tab_battery_status");
	}
}
