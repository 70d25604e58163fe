package com.drarivik.kbatterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.kbatterydoctor_jp.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part for tests: enter as a new user does, and run the app's timed handlers. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Opens the licence screen and presses its trial button, as a new user does. */
	public static LicStatusActivity startTrial() {
		ActivityController<LicStatusActivity> controller = Robolectric.buildActivity(LicStatusActivity.class).setup();
		controller.get().findViewById(R.id.btn_try).performClick();
		idle(0);
		return controller.get();
	}

	/** Runs the main looper, letting background timers post, for about the given milliseconds. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to the given milliseconds for the activity to start another; null if none. */
	public static Intent nextStarted(Activity activity, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle(50);
		}
		return next;
	}
}
