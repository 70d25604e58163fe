/*
 * Follows the start flow through Robolectric: each screen's next started intent is awaited,
 * checked against the expected class and built. The tests cover the licence screen's trial and
 * serial paths and the state they leave in PreferenceStore. They also cover the delayed move to
 * the main screen once the guide has been seen, and check that a splash restarted or recreated
 * opens its next screen exactly once.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, licence screen, trial, guide, main screen; and a refused serial. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.host();
	}

	private Activity follow(Activity from, Class<? extends Activity> expected) {
		// Waits up to 5 s for the screen to start another; null fails with the source screen's
		// name.
		Intent next = TestSupport.nextStarted(from, 5000);
		assertNotNull("nothing started after " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Builds and resumes the started screen with its intent, so its own timers can run.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void trialPathReachesTheMainScreenAndASecondStartSkipsTheLicence() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LicStatusActivity licence = (LicStatusActivity) follow(splash, LicStatusActivity.class);
		// On a first start the trial button is visible.
		assertEquals(View.VISIBLE, licence.findViewById(R.id.btn_try).getVisibility());

		licence.findViewById(R.id.btn_try).performClick();
		// Pressing trial stores the running status and a trial start time.
		PreferenceStore store = PreferenceStore.getInstance(licence);
		assertEquals("trial_valid", store.getRunningStatus());
		assertTrue(store.getTrialStartTime() > 0);
		// The trial also starts the app's background service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KBatteryDoctorService.class.getName(), service.getComponent().getClassName());

		Activity guide = follow(licence, GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(4, false);
		// The start button is pressed from the last of the five guide pages.
		guide.findViewById(R.id.guide_start_use).performClick();
		BatteryTabActivity main = (BatteryTabActivity) follow(guide, BatteryTabActivity.class);
		// The main screen opens on its first tab.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BatteryStatusActivity);

		// Trial and guide are now recorded, so a new splash goes straight to the main screen after
		// a pause.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the two-second pause before the main screen runs on the screen's clock, not holding the screen
		TestSupport.idle(2000);
		// Nothing has started yet; the pause ends only when the main looper's clock is advanced
		// below.
		assertNull(shadowOf(again).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(BatteryTabActivity.class.getName(), next.getComponent().getClassName());
		// The main screen learns through the SPLASH extra that it came from the splash.
		assertEquals("Splash", next.getStringExtra("SPLASH"));
	}

	@Test
	public void aSerialIsRefusedAndAnEmptyOneAskedFor() {
		// Built directly, with no trial started.
		LicStatusActivity licence = Robolectric.buildActivity(LicStatusActivity.class).setup().get();
		EditText serial = (EditText) licence.findViewById(R.id.edittext);

		licence.findViewById(R.id.btnOK).performClick();
		// An empty serial only gets a prompt toast.
		assertEquals("シリアル番号を入力してください。", ShadowToast.getTextOfLatestToast());

		serial.setText("ABCD-1234");
		licence.findViewById(R.id.btnOK).performClick();
		assertEquals("入力いただいたシリアルは存在していません。", ShadowToast.getTextOfLatestToast());
		// A refused serial is stored as retail_invalid, and no screen opens within 1.5 s.
		assertEquals("retail_invalid", PreferenceStore.getInstance(licence).getRunningStatus());
		assertEquals(null, TestSupport.nextStarted(licence, 1500));
	}

	@Test
	public void theTrialPressedAgainPausesBeforeTheMainScreenWithoutHoldingIt() {
		LicStatusActivity first = Robolectric.buildActivity(LicStatusActivity.class).setup().get();
		// On the first press the guide has not been seen, so it opens.
		first.findViewById(R.id.btn_try).performClick();
		assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted(first, 5000).getComponent().getClassName());

		// The licence screen again, its trial pressed again: the guide was seen, so the main screen follows.
		LicStatusActivity licence = Robolectric.buildActivity(LicStatusActivity.class).setup().get();
		licence.findViewById(R.id.btn_try).performClick();
		// During the pause nothing is started and the screen stays open, so it is not blocked
		// while waiting.
		TestSupport.idle(2000);
		assertNull(shadowOf(licence).getNextStartedActivity());
		assertFalse(licence.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(BatteryTabActivity.class.getName(),
				shadowOf(licence).getNextStartedActivity().getComponent().getClassName());
		// Only after the pause does the screen start the main screen and finish.
		assertTrue(licence.isFinishing());
	}

	@Test
	public void aSplashShownAgainBeforeItsJobOpensTheNextScreenOnce() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		// A full cycle from pause back to resume must not queue a second job.
		c.pause().stop().restart().start().resume();
		TestSupport.idle(2000);
		assertEquals(LicStatusActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// A second poll is null, so only one start happened.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// Created again, as on a rotation: only the new splash's job opens the next screen.
		c = Robolectric.buildActivity(SplashActivity.class).setup().recreate();
		// recreate replaced the activity, so c.get() now returns the new one.
		TestSupport.idle(2000);
		assertEquals(LicStatusActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// Again exactly one start, from the new splash.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
