/*
 * Routes clicks on the charging screen's link views to other screens: each recognized view id
 * builds an explicit Intent and starts it from the owning activity, and any other id falls through
 * with no effect.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

final class BatteryChargingNavListener implements View.OnClickListener {
    final BatteryChargingActivity activity;
    BatteryChargingNavListener(BatteryChargingActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		/* respond to the click event for hyper link items */
        Intent intent;
		switch (v.getId()) {
			case R.id.goto_maintance_one:
				intent = new Intent(activity, BatteryMaintenanceActivity.class);
				// The integer extra tells BatteryMaintenanceActivity which item to open; this link
				// passes 0 and the other maintenance link passes 16.
				intent.putExtra("battery_goto_maintance_item", 0);
				activity.startActivity(intent);
				break;
			case R.id.goto_maintance_last:
				intent = new Intent(activity, BatteryMaintenanceActivity.class);
				intent.putExtra("battery_goto_maintance_item", 16);
				activity.startActivity(intent);
				break;
			case R.id.goto_battery_info:
				intent = new Intent(activity, ChargeRecordActivity.class);
				activity.startActivity(intent);
				break;
		}
	}
}
