/*
 * Finishes the splash activity on any message, whatever its what code, so one delayed send ends
 * the splash.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;

final class SplashFinishListener extends Handler {
	
	final ScreenSplashActivity activity;
	
	SplashFinishListener(ScreenSplashActivity target) {
		activity = target;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		activity.finish();
	}

}
