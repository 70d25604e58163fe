package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbatterydoctor.util.PreferenceStore;

final class LaunchHandler extends Handler {
	final LicStatusActivity activity;

	LaunchHandler(LicStatusActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// When consumeGuideShow returns true, go to the battery tabs after a pause; otherwise show
		// the guide. Message 1 is the end of that pause.
		if (msg.what == 1 || PreferenceStore.getInstance(activity.getApplicationContext())
				.consumeGuideShow()) {
			if (msg.what != 1) {
				// Comes back as message 1 in two seconds, without blocking the thread this
				// handler runs on.
				sendEmptyMessageDelayed(1, 2000L);
				return;
			}
			Intent intent = new Intent(activity, BatteryTabActivity.class);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, GuideActivity.class);
			activity.startActivity(intent);
		}
		msg.obj = null;
		// Finishes on both paths, so Back does not return to this screen.
		activity.finish();
	}
}
