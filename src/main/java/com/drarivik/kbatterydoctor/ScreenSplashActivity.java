/*
 * Sets this window's brightness from the BRIGHTNESS extra, then starts a 500 ms background job
 * whose completion is handled by SplashFinishListener.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.drarivik.kbatterydoctor.util.BackgroundWorker;

public class ScreenSplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent i = getIntent();
		// Falls back to 127 when the extra is absent.
		int brightness = i.getIntExtra("BRIGHTNESS", 127);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Converts the 0–255 extra to the window's 0.0–1.0 scale: 127 gives about 0.498 and 255
		// gives 1.0. No clamping happens here.
		lp.screenBrightness = ((float) brightness) * (1f / 255f);
		getWindow().setAttributes(lp);
		// SplashFinishListener takes over once the 500 ms job finishes.
		BackgroundWorker worker = new BackgroundWorker(BackgroundWorker.createTimedJob(500), new SplashFinishListener(this));
		worker.start();
	}
}
