/*
 * Feeds battery broadcasts into ScreenSaverActivity. It refreshes the level text, closes the
 * screen when the system broadcast reports the device unplugged, and stores the remaining minutes
 * and mapped charging status on the activity.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.drarivik.kbatterydoctor_jp.R;

final class BatteryReceiver extends BroadcastReceiver {
	
	final ScreenSaverActivity activity;
	
	BatteryReceiver(ScreenSaverActivity target) {
		activity = target;
	}
	
	final void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		filter.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
		context.registerReceiver(this, filter);
	}
	
	final void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context mContext, Intent intent) {
		String action = intent.getAction();

		if (action.equals("android.intent.action.BATTERY_CHANGED")
				|| action.equals("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED")) {
			// The level is taken from settings with a default of 0, not from the intent's level
			// extra.
			int level = activity.settings.getBatteryLevel(0);
			activity.levelText.setText(activity.getString(R.string.percentage_value, level));
			// The default here is 0, so a broadcast without the extra counts as unplugged.
			int plugged = intent.getIntExtra("plugged", 0);
			if(plugged == 0){
				// Only the system broadcast finishes the activity. The fields below are still
				// updated after finish is called.
				if(action.equals("android.intent.action.BATTERY_CHANGED")){
					activity.finish();
				}
			}
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			status = activity.settings.getBatteryStatus(status);
			activity.remainingMinutes = activity.settings.getBatteryRemainLength();
			activity.chargingStatus = status;
		}
	}

}
