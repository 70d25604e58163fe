/*
 * Dispatches clicks by view id: three ids choose a saving mode at once through
 * SavingModeActivity.selectMode, and the rest open another screen. Sub-screens are started with
 * the activity's own intent retargeted by setClass, so extras travel along, and that intent's
 * component stays changed for any later getIntent caller. Ids not listed fall through the switch
 * with no effect.
 */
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
			Intent modeListIntent = activity.getIntent();
    		// setClass replaces the component in place, so opening the list and then the
    		// intelligent screen simply retargets the same intent twice.
    		modeListIntent.setClass(activity, SavingModeListActivity.class);
    		activity.startActivity(modeListIntent);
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
		// Both the row and its inner view lead to the same screen, here and in the two cases
		// below.
		case R.id.more_intel_type_relative:
		case R.id.more_intel_type:
			Intent intelligentModeIntent = activity.getIntent();
    		intelligentModeIntent.setClass(activity, IntelligentModeActivity.class);
			activity.startActivity(intelligentModeIntent);
			break;
		case R.id.sleep_inte_mode_switch:
		case R.id.sleep_mode_type_relative:
			Intent sleepModeIntent = activity.getIntent();
			sleepModeIntent.setClass(activity, SleepInteModeActivity.class);
			activity.startActivity(sleepModeIntent);
			break;
		case R.id.low_inte_mode_switch:
		case R.id.low_mode_type_relative:
			Intent lowModeIntent = activity.getIntent();
			lowModeIntent.setClass(activity, LowInteModeActivity.class);
			activity.startActivity(lowModeIntent);
			break;
		}
	}
}
