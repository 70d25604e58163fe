/*
 * Robolectric tests for the battery info, available-time, charging, maintenance-guide,
 * charging-done and screen-saver screens, plus several of their views on their own. Each test
 * feeds battery state through BStatusTabTest.battery, a sticky system broadcast that the battery
 * service created in enter() stores. The screens then read that stored state when they are built.
 * TestSupport.startTrial must run before any screen opens. Durations are checked with duration(),
 * which rebuilds the hour-and-minute text the screens show. Some tests draw views into bitmaps
 * with native graphics and count coloured pixels to check what was painted.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.ui.BatteryAnimation;
import com.drarivik.kbatterydoctor.ui.BrightnessDialog;
import com.drarivik.kbatterydoctor.ui.GestureScrollView;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Part B: battery info, available time, charging, maintenance, charging-done and screen-saver screens. */
@RunWith(RobolectricTestRunner.class)
public class BScreensTest {
	/**
	 * Set again before every test in enter(); the string lookups and broadcasts all go through
	 * this application.
	 */
	private Application app;
	/**
	 * Shared preference store that the screens read estimates and charging phases from; tests also
	 * write to it to set up state.
	 */
	private PreferenceStore settings;

	@Before
	public void enter() {
		app = RuntimeEnvironment.getApplication();
		// Starts the trial before any activity or the store is touched, so the screens open
		// without a licence block.
		TestSupport.startTrial();
		settings = PreferenceStore.getInstance(app);
		// The app's battery service stores what the system broadcasts.
		Robolectric.buildService(KBatteryDoctorService.class).create();
	}

	/**
	 * Reads a TextView's text as a plain String so it can be compared with assertEquals.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the view's background was inflated from, which tells which dot or
	 * indicator drawable is shown.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Mirrors the screens' duration text: whole hours, the hour word, whole minutes left over,
	 * then the minute word. For example, 77 minutes gives 1 plus the hour word, then 17 plus the
	 * minute word. Fractions are dropped, so 908.45 gives 15 hours 8 minutes.
	 */
	private String duration(float minutes) {
		return (int) minutes / 60 + app.getString(R.string.hour) + (int) (minutes % 60) + app.getString(R.string.minute);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void infoScreenShowsTheBatteryAndTheRecordedDays() {
		// Hourly levels recorded yesterday.
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add rolls month and year over, so on the first of a month this is the last day
		// of the month before.
		yesterday.add(Calendar.DATE, -1);
		for (int hour = 0; hour < 24; hour++) {
			// Stores 100, 97, … 31 for hours 0 to 23, keyed by day of month. These falling levels
			// are what the chart for yesterday's page draws.
			BatteryLevelRecorder.saveLevelRecord(app, yesterday.get(Calendar.DAY_OF_MONTH), hour, 100 - 3 * hour);
		}
		// The helper also broadcasts temperature 315 and voltage 4100, which the screen shows as
		// 31.5 °C and 4.1 V.
		BStatusTabTest.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The capacity checked below, 2100, comes from the device model set here, so this must run
		// before the activity is built.
		ShadowBuild.setModel("Nexus 4");
		BatteryInfoActivity info = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
		TestSupport.idle(100);

		// The capacity text is filled in from the model, not from the broadcast, which carries
		// only a scale of 100.
		assertEquals(app.getString(R.string.battery_capacity_value, 2100), text(info, R.id.battery_scale));

		assertEquals(app.getString(R.string.battery_health_good), text(info, R.id.battery_health));
		assertEquals(app.getString(R.string.percentage_value, 60), text(info, R.id.battery_level));
		assertEquals(String.format("%.1f °C", 31.5f), text(info, R.id.battery_temperature));
		assertEquals(String.format("%.1f V", 4.1f), text(info, R.id.battery_voltage));
		assertEquals("Li-ion", text(info, R.id.battery_technology));

		ViewPager pager = (ViewPager) info.findViewById(R.id.batteryInfoLayout);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The pager opens on its last page, index 2, which shows today's date.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(app.getString(R.string.battery_info_date, format.format(Calendar.getInstance().getTime())), text(info, R.id.batteryinfodate));
		// Switching without smooth scrolling, then idling 100 ms, lets the page-change listener
		// update the date text and the dots.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(app.getString(R.string.battery_info_date, format.format(yesterday.getTime())), text(info, R.id.batteryinfodate));
		// After moving to page 1, dot 1 is selected and dot 2 goes back to normal.
		assertEquals(R.drawable.batteryinfo_point_selected, background(info.findViewById(R.id.point1)));
		assertEquals(R.drawable.batteryinfo_point_normal, background(info.findViewById(R.id.point2)));

		// Yesterday's page draws its recorded levels as a green line.
		Bitmap bitmap = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the pager's scroll offset draws the current page at the bitmap's origin, not
		// page 0.
		canvas.translate(-pager.getScrollX(), 0);
		pager.draw(canvas);
		int green = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				// Counts pixels with red under 150, green over 160 and blue under 80, which is a
				// plainly green colour.
				if ((p >> 16 & 0xff) < 150 && (p >> 8 & 0xff) > 160 && (p & 0xff) < 80) {
					green++;
				}
			}
		}
		// More than 50 such pixels means a line was drawn, not just a stray pixel or two; the
		// count is put in the failure message.
		assertTrue("green pixels " + green, green > 50);
	}

	@Test
	public void availableTimeShowsEstimatesAndGreysClosedFeatures() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		BStatusTabTest.battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryAvliableTimeActivity times = Robolectric.buildActivity(BatteryAvliableTimeActivity.class).setup().get();

		// The total time must match the estimate the store holds, formatted the same way.
		assertEquals(duration(settings.getBatteryAvailableTime()), text(times, R.id.available_time));
		// Music at half charge on the 1500 mAh baseline: 1816.9 * 0.5 minutes.
		assertEquals(duration(1816.9f * 0.5f), text(times, R.id.play_music_duration));
		// 507.0 × 0.5 = 253.5 minutes, shown as 4 hours 13 minutes.
		assertEquals(duration(507.0f * 0.5f), text(times, R.id.call_2g_duration));
		// With Wi-Fi switched off before opening, the Wi-Fi row shows the closed text instead of a
		// duration.
		assertEquals(app.getString(R.string.function_closed), text(times, R.id.wifi_internet_duration));
		// The closed row's label is also greyed to 0xFF888888.
		assertEquals(0xFF888888, ((TextView) times.findViewById(R.id.wifi_internet)).getCurrentTextColor());
		assertEquals(app.getString(R.string.function_closed), text(times, R.id.bluetooth_duration));
	}

	@Test
	public void chargingTabFollowsTheChargeAndScoresOnBattery() {
		BStatusTabTest.battery(60, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
		BatteryChargingActivity charging = Robolectric.buildActivity(BatteryChargingActivity.class).setup().get();
		TestSupport.idle(100);
		ViewPager tips = (ViewPager) charging.findViewById(R.id.viewpagerLayoutTwo);

		// Fast stage: its bulb blinks, the tip tells the time to full (0.4 * 130 + 25 minutes).
		assertTrue(((AnimationDrawable) charging.findViewById(R.id.fast_charge_bulb_animation).getBackground()).isRunning());
		// In the fast stage the bulb's progress equals the level, 60.
		assertEquals(60, ((ProgressBar) charging.findViewById(R.id.fast_bulb_progress)).getProgress());
		// 0.4 × 130 + 25 = 77 minutes, written as 1 hour 17 minutes after the charging tip text.
		assertEquals(app.getString(R.string.tip_charging) + duration(77), text(charging, R.id.battery_charging_tip));
		assertEquals(0, tips.getCurrentItem());
		assertEquals(View.VISIBLE, charging.findViewById(R.id.pagerLinear).getVisibility());

		// Cycle stage above 80 %.
		BStatusTabTest.battery(90, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
		assertTrue(((AnimationDrawable) charging.findViewById(R.id.cycle_charge_bulb_animation).getBackground()).isRunning());
		// At 90 % the cycle bulb shows 90 − 80 = 10, the part of the charge above the 80 % mark.
		assertEquals(10, ((ProgressBar) charging.findViewById(R.id.cycle_bulb_progress)).getProgress());
		// The tips pager follows the stage and moves from page 0 to page 1.
		assertEquals(1, tips.getCurrentItem());

		// On battery the pager gives way to the charge score.
		BStatusTabTest.battery(90, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(View.GONE, charging.findViewById(R.id.pagerLinear).getVisibility());
		assertEquals(View.VISIBLE, charging.findViewById(R.id.score_linear).getVisibility());
		// After this plugged-in session ends, the score is 5, with 5 stars and the good tip.
		assertEquals("5", text(charging, R.id.score_text));
		assertEquals(5f, ((RatingBar) charging.findViewById(R.id.score_ratingbar)).getRating(), 0f);
		assertEquals(app.getString(R.string.score_good), text(charging, R.id.score_tip));

		charging.findViewById(R.id.goto_maintance_one).performClick();
		Intent first = shadowOf(charging).getNextStartedActivity();
		assertEquals(BatteryMaintenanceActivity.class.getName(), first.getComponent().getClassName());
		// The first guide button asks the maintenance screen for item 0.
		assertEquals(0, first.getIntExtra("battery_goto_maintance_item", -1));
		charging.findViewById(R.id.goto_maintance_last).performClick();
		// The last button asks for item 16, the final page of the 17-page guide.
		assertEquals(16, shadowOf(charging).getNextStartedActivity().getIntExtra("battery_goto_maintance_item", -1));
		charging.findViewById(R.id.goto_battery_info).performClick();
		assertEquals(ChargeRecordActivity.class.getName(), shadowOf(charging).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void maintenanceGuideOpensAtTheAskedPageAndDotsFollow() {
		Intent intent = new Intent(app, BatteryMaintenanceActivity.class).putExtra("battery_goto_maintance_item", 16);
		BatteryMaintenanceActivity guide = Robolectric.buildActivity(BatteryMaintenanceActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpagerLayout);
		// Seventeen pages, indices 0 to 16, each with its own dot view introduce0 … introduce16.
		assertEquals(17, pager.getAdapter().getCount());
		assertEquals(16, pager.getCurrentItem());
		assertEquals(R.drawable.introduce_selected, background(guide.findViewById(R.id.introduce16)));
		// The page change reaches the dot listener only after the main looper runs, hence the
		// idle.
		pager.setCurrentItem(15);
		TestSupport.idle(0);
		assertEquals(R.drawable.introduce_selected, background(guide.findViewById(R.id.introduce15)));
		assertEquals(R.drawable.introduce_normal, background(guide.findViewById(R.id.introduce16)));
	}

	@Test
	public void chargingDoneDialogRestartsTheAppOrCloses() {
		// Charging completes: full on the charger past its top-up, then the minute alarm's tick.
		BStatusTabTest.battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The next charging phase is set 30 minutes in the past, so the top-up after reaching full
		// has already run out when the full broadcast comes.
		settings.setBatteryNextPhase(System.currentTimeMillis() - 30 * 60000L);
		BStatusTabTest.battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
		// The app's own battery-changed action stands in for the minute alarm's tick; this is what
		// lets the service decide that charging is done.
		app.sendBroadcast(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		TestSupport.idle(0);
		// The done dialog is started from outside an activity, so its intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		Intent alert = TestSupport.started(BatteryChargingDoneActivity.class);
		assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		BatteryChargingDoneActivity done = Robolectric.buildActivity(BatteryChargingDoneActivity.class, alert).setup().get();
		assertEquals(app.getString(R.string.charging_message), text(done, android.R.id.message));
		// The positive button restarts the app at its splash screen in a new task, then finishes
		// the dialog.
		done.findViewById(android.R.id.button1).performClick();
		TestSupport.idle(0);
		Intent restart = shadowOf(done).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(done.isFinishing());

		done = Robolectric.buildActivity(BatteryChargingDoneActivity.class).setup().get();
		// Drains starts still queued from earlier in this test, so the final check sees only what
		// button2 causes.
		while (shadowOf(done).getNextStartedActivity() != null) {
			// earlier starts of this run
		}
		done.findViewById(android.R.id.button2).performClick();
		TestSupport.idle(0);
		assertTrue(done.isFinishing());
		// The negative button only closes the dialog and starts nothing.
		assertEquals(null, shadowOf(done).getNextStartedActivity());
	}

	@Test
	@Config(instrumentedPackages = "com.drarivik.kbatterydoctor.receiver") // its clock follows the host's
	public void screenSaverShowsClockLevelAndTimeToFullUntilUnplugged() {
		// With the auto screen saver on, plugging the charger in opens it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("preferences_auto_saver", true).commit();
		BStatusTabTest.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BStatusTabTest.battery(60, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
		// The toast on plugging in shows that the receiver saw the change from battery to charger.
		assertEquals("Charger connected. Charging has started.", ShadowToast.getTextOfLatestToast());
		Intent opened = TestSupport.started(ScreenSaverActivity.class);
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ScreenSaverActivity saver = Robolectric.buildActivity(ScreenSaverActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Calendar now = Calendar.getInstance();
		// The clock shows the hour with two digits and a trailing colon.
		assertEquals(String.format("%02d:", now.get(Calendar.HOUR_OF_DAY)), text(saver, R.id.hours));
		assertEquals((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日", text(saver, R.id.date));
		assertEquals(app.getString(R.string.percentage_value, 60), text(saver, R.id.level));
		// At 60 %: 0.4 × 130 + 25 = 77 minutes, shown as 01:17.
		assertEquals(app.getString(R.string.charging_remain, "01:17"), text(saver, R.id.charging_done));

		// Each second's refresh shows the current time to full (0.2 * 130 + 25 minutes).
		BStatusTabTest.battery(80, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// At 80 %: 0.2 × 130 + 25 = 51 minutes, shown as 00:51 on the next one-second refresh.
		assertEquals(app.getString(R.string.charging_remain, "00:51"), text(saver, R.id.charging_done));

		// Full, then 25 more minutes on the charger (the minute alarm's broadcast): charged.
		BStatusTabTest.battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
		// Idling 26 minutes passes the 25-minute top-up that follows reaching full. The broadcast
		// then makes the saver show the charged title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
		app.sendBroadcast(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(app.getString(R.string.charging_title), text(saver, R.id.charging_done));

		BStatusTabTest.battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Unplugging closes the saver by itself.
		assertTrue(saver.isFinishing());

		// A second saver, built without the plug-in intent, closes when its unlock view is tapped.
		saver = Robolectric.buildActivity(ScreenSaverActivity.class).setup().get();
		saver.findViewById(R.id.unclock).performClick();
		assertTrue(saver.isFinishing());
	}

	@Test
	public void levelNearTheHourIsRecordedForThatHour() {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.HOUR_OF_DAY, 1);
		// The 57 lies close to the next hour, so level 42 must land under the next hour's key, not
		// the current one.
		BatteryLevelRecorder.recordCurrentLevel(app, 57, 42);
		// The key is bat_time_<day>_<hour>. Because next came from Calendar.add, at 23:57 it uses
		// hour 0 of the next day.
		assertEquals(42, app.getSharedPreferences("battery_level_record", Context.MODE_PRIVATE)
				.getInt("bat_time_" + next.get(Calendar.DAY_OF_MONTH) + "_" + next.get(Calendar.HOUR_OF_DAY), -1));
	}

	@Test
	public void brightnessDialogLeftUntouchedKeepsTheBrightness() {
		// A dialog that is never touched returns the brightness 100 and the automatic flag 0 it
		// was built with.
		BrightnessDialog dialog = new BrightnessDialog(app, 100, 0);
		assertEquals(100, dialog.getmNewBrightness());
		assertEquals(0, dialog.getmNewAutomatic());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void batteryBuiltInCodeUsesItsOrientationAndScale() {
		// The share image's battery: vertical, not scaled to the screen, so 0.9 of the image.
		Bitmap top = BitmapFactory.decodeResource(app.getResources(), R.drawable.battery_vertical_top);
		// Width is the top image's width × 0.9, rounded; for example, 80 px gives 72.
		assertEquals(Math.round(top.getWidth() * 0.9f), new BatteryAnimation(app, 0, 50, false, false, false).getmWidth());
		// Horizontal at density 1: also 0.9, of the horizontal image.
		top = BitmapFactory.decodeResource(app.getResources(), R.drawable.battery_horizontal_top);
		assertEquals(Math.round(top.getWidth() * 0.9f), new BatteryAnimation(app, 1, 50, false, true, true).getmWidth());
	}

	@Test
	public void batteryWithAnUnreadableOrientationStaysEmpty() {
		BatteryAnimation battery = new BatteryAnimation(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.orientation, "up").build());
		battery.setCharging(true);
		// A zero spec is UNSPECIFIED; charging and one animation step still leave an unreadable
		// orientation measuring zero wide.
		battery.measure(0, 0);
		battery.computeScroll();
		assertEquals(0, battery.getMeasuredWidth());
	}

	@Test
	public void batterySweepWaitsOnceForItsNextStart() {
		BatteryAnimation battery = new BatteryAnimation(app, null);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(battery);
		shadowOf(Looper.getMainLooper()).idle();
		// A sweep has ended: the next starts 1000 ms later, whatever frames come in between.
		battery.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A second frame during the wait must not push the start back again.
		battery.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Scroller sweep = ReflectionHelpers.getField(battery, "mScroller");
		// The sweep began at 1000 ms and 1500 ms have passed, so 500 ms have elapsed. Had the
		// second frame set the start again, the sweep would not have begun yet.
		assertEquals(500, sweep.timePassed());
	}

	@Test
	public void gestureScrollViewTellsItsDetectorOfATapOnce() {
		final int[] taps = new int[1];
		GestureScrollView view = new GestureScrollView(app);
		view.setGestureDetector(new GestureDetector(app, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				taps[0]++;
				return true;
			}
		}));
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the same point form a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Exactly one tap, so the view passes each event to its detector once, not twice.
		assertEquals(1, taps[0]);
	}

	@Test
	public void availableTimeOpensOnATabletWithNoMobileRadio() throws Exception {
		// A Wi-Fi-only tablet: the platform knows no mobile network at all.
		java.lang.reflect.Field types = org.robolectric.shadows.ShadowConnectivityManager.class.getDeclaredField("networkTypeToNetworkInfo");
		types.setAccessible(true);
		((java.util.Map<?, ?>) types.get(null)).remove(android.net.ConnectivityManager.TYPE_MOBILE);
		BStatusTabTest.battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryAvliableTimeActivity times = Robolectric.buildActivity(BatteryAvliableTimeActivity.class).setup().get();
		// With no mobile network type, the 3G row shows the closed text instead of failing.
		assertEquals(app.getString(R.string.function_closed), text(times, R.id.internet_3g_duration));
	}
}
