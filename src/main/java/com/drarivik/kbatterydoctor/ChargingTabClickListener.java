/*
 * Switches to the charging tab by setting the custom tab bar's index to 2 and selecting the
 * TabHost tab tagged tab_battery_charging.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class ChargingTabClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;
    ChargingTabClickListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View view) {
        activity.tabLayout.setIndex(2);
        activity.getTabHost().setCurrentTabByTag("tab_battery_charging");
	}
}
