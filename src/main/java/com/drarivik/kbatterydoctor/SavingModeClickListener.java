package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Routes clicks on the saving-mode screen to mode selection or to sub-screens.
 */
final class SavingModeClickListener implements View.OnClickListener {
	
	final SavingModeActivity activity;
	
	SavingModeClickListener(SavingModeActivity target) {
		activity = target;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_battery_info:
			// The title button imports a shared mode by scanning its QR code.
			activity.startActivity(new Intent(activity, CaptureActivity.class));
			break;
		case R.id.more_type:
			// The activity's own intent is reused, so its extras are forwarded to the opened
			// screen.
			Intent intent0 = activity.getIntent();
    		intent0.setClass(activity, SavingModeListActivity.class);
    		activity.startActivity(intent0);
			break;
		case R.id.super_mode:
			// Indexes 0 and 1 match the first two rows of the mode list.
			SavingModeActivity
					.selectMode(
							activity,
							0,
							activity.getString(R.string.super_mode));
			break;
		case R.id.clock_mode:
			SavingModeActivity
					.selectMode(
							activity,
							1,
							activity.getString(R.string.clock_mode));
			break;
		case R.id.switch_mode:
			// Falls back to the activity's default mode index and name.
			SavingModeActivity
					.selectMode(
							activity,
							activity.defaultModeIndex,
							activity.defaultModeName);
			break;
		case R.id.more_intel_type_relative:
		case R.id.more_intel_type:
			Intent intent1 = activity.getIntent();
    		intent1.setClass(activity, IntelligentModeActivity.class);
			activity.startActivity(intent1);
			break;
		case R.id.sleep_inte_mode_switch:
		case R.id.sleep_mode_type_relative:
			Intent intent2 = activity.getIntent();
			intent2.setClass(activity, SleepInteModeActivity.class);
			activity.startActivity(intent2);
			break;
		case R.id.low_inte_mode_switch:
		case R.id.low_mode_type_relative:
			Intent intent3 = activity.getIntent();
			intent3.setClass(activity, LowInteModeActivity.class);
			activity.startActivity(intent3);
			break;
		}
	}
}
