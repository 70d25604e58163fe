/*
 * Reacts to the app's action_change_mode broadcast by setting a brightness on the host activity's
 * parent. When auto-brightness is off, it uses the system screen brightness; when it is on, it
 * uses a fixed 28. It receives only while registered between register and unregister.
 */
package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

final class ModeChangeReceiver extends BroadcastReceiver {
	
	final SavingModeActivity activity;
	
	ModeChangeReceiver(SavingModeActivity target) {
		activity = target;
	}
	final void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_change_mode");
		context.registerReceiver(this, filter);
	}
	
	final void unregister(Context context) {
		context.unregisterReceiver(this);
	}
	

	@Override
	public final void onReceive(Context mContext, Intent intent) {
		String action = intent.getAction();
		if (action.equals("action_change_mode")) {
			if (!DeviceUtils.isAutoBrightnessEnabled(activity.getContentResolver())) {
            	// The brightness goes to getParent(), the embedding activity, not to
            	// SavingModeActivity itself.
            	DeviceUtils.setActivityBrightness(activity.getParent(),
            			DeviceUtils.getScreenBrightness(activity.getContentResolver()));
            } else {
            	DeviceUtils.setActivityBrightness(activity.getParent(), 28);
            }
		}
	}

}
