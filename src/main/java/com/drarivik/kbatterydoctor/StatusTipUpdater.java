package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;

final class StatusTipUpdater extends Handler {
	final BatteryStatusActivity activity;

	StatusTipUpdater(BatteryStatusActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The cast drops any fractional part. Codes 1 and 2 show the time with true or false,
		// codes 3 and 4 pass true or false to setTimeAddTipHighlighted, and other codes are ignored.
		int minutes = (int) activity.availableMinutes;
		switch (msg.what) {
		case 1:
			activity.showAvailableTime(minutes, true);
			break;
		case 2:
			activity.showAvailableTime(minutes, false);
			break;
		case 3:
			BatteryStatusActivity.setTimeAddTipHighlighted(activity, true);
			break;
		case 4:
			BatteryStatusActivity.setTimeAddTipHighlighted(activity, false);
			break;
		}
	}
	
	
}
