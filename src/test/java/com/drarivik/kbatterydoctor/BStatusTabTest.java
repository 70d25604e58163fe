/*
 * Robolectric tests for the battery status tab: its battery picture, the remaining-time digits,
 * the mode and tip texts, the quick-setting tiles, and the links to other screens. battery() posts
 * a sticky battery broadcast that the service created in enter() stores, and it is also used by
 * BScreensTest. A tile click starts a flip animation that ends with the tile's new state. flip()
 * must run before the tile's state is checked. Some tests open the tab inside BatteryTabActivity,
 * because brightness, tab switching and the charging slide belong to that host.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Part B: the battery status tab (BatteryStatusActivity) and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class BStatusTabTest {
	private Application app;
	private PreferenceStore settings;

	/** The system's battery broadcast, as the host sends it. */
	static void battery(int level, int plugged, int status) {
		// Scale is always 100, so level is the percentage. Temperature is in tenths of a degree
		// and voltage in millivolts, which the screens show as 31.5 °C and 4.1 V.
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra("level", level);
		intent.putExtra("scale", 100);
		intent.putExtra("plugged", plugged);
		intent.putExtra("status", status);
		intent.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);
		intent.putExtra("temperature", 315);
		intent.putExtra("voltage", 4100);
		intent.putExtra("technology", "Li-ion");
		// Sticky, so a receiver registered later, such as one in an activity built after this
		// call, still gets the last state.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		// Runs the main looper so receivers have handled the broadcast before the caller goes on.
		TestSupport.idle(0);
	}

	/** Lets a tile's flip (250 ms out, 500 ms in) run to its end. */
	static void flip() {
		// Ten 100 ms steps give 1000 ms, more than the 750 ms the flip needs. Less time would
		// leave the tile mid-flip with its old image.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, which identifies the
	 * digit image shown.
	 */
	static int shownRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Before
	public void enter() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startTrial();
		settings = PreferenceStore.getInstance(app);
		// The app's battery service stores what the system broadcasts.
		Robolectric.buildService(KBatteryDoctorService.class).create();
	}

	private BatteryStatusActivity open() {
		BatteryStatusActivity status = Robolectric.buildActivity(BatteryStatusActivity.class).setup().get();
		// 100 ms lets the start-up work posted to the main looper finish before assertions.
		TestSupport.idle(100);
		return status;
	}

	private String text(BatteryStatusActivity status, int id) {
		return ((TextView) status.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsStoredLevelRemainingTimeModeAndTiles() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		battery(15, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryStatusActivity status = open();

		// The picture's volume is the stored level, 15.
		assertEquals(15, status.batteryAnimationView.getVolume());
		// The picture steps down to the level as it is drawn; 15 % is drawn red.
		View picture = status.batteryAnimationView;
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 100; i++) {
			// Each computeScroll moves the fill one step toward the level; 100 steps are enough to
			// reach 15 from wherever it starts.
			picture.computeScroll();
		}
		picture.draw(new Canvas(bitmap));
		// Samples the middle column at 7/8 of the height, inside the low fill that a 15 % level
		// covers.
		int pixel = bitmap.getPixel(picture.getWidth() / 2, picture.getHeight() * 7 / 8);
		// Red over 180 and green under 100 means the low level is painted red; the hex value is
		// the failure message.
		assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xff) > 180 && (pixel >> 8 & 0xff) < 100);

		// Splits the stored estimate in minutes into four digits, which the tab shows as images.
		TimeDigits digits = TimeDigits.fromMinutes((int) settings.getBatteryAvailableTime());
		assertTrue(settings.getBatteryAvailableTime() > 0);
		// A silent ringer lengthens the estimate.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		float sounding = DisplayUtil.estimateRemainingTime(app, audio, settings, 15);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The same call made after silencing the ringer must give more time than the call made
		// before.
		assertTrue(DisplayUtil.estimateRemainingTime(app, audio, settings, 15) > sounding);
		// digitResIds maps a digit 0–9 to its image; each digit view must show the image for its
		// part of the estimate.
		assertEquals(BatteryStatusActivity.digitResIds[digits.hourTens], shownRes((ImageView) status.findViewById(R.id.hour_tens_digit)));
		assertEquals(BatteryStatusActivity.digitResIds[digits.hourOnes], shownRes((ImageView) status.findViewById(R.id.hour_single_digit)));
		assertEquals(BatteryStatusActivity.digitResIds[digits.minuteTens], shownRes((ImageView) status.findViewById(R.id.min_tens_digit)));
		assertEquals(BatteryStatusActivity.digitResIds[digits.minuteOnes], shownRes((ImageView) status.findViewById(R.id.min_single_digit)));
		// The digits are turned back into minutes: tens of hours × 600, hours × 60, tens of
		// minutes × 10, plus minutes. For example, 01:35 gives 60 + 35 = 95.
		assertEquals(app.getString(R.string.time_left_tip, digits.hourTens * 600 + digits.hourOnes * 60 + digits.minuteTens * 10 + digits.minuteOnes),
				text(status, R.id.time_left_tip));

		// With no mode chosen the mode text suggests the normal mode.
		assertEquals(app.getString(R.string.suggest_normal_mode), text(status, R.id.current_mode));
		// With Wi-Fi on, the tip says some features are open.
		assertEquals(app.getString(R.string.status_tip_some_open), text(status, R.id.buttons_tip));
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_wifi_on).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.shortcut_img_wifi_off).getVisibility());
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_bluetooth_off).getVisibility());
	}

	@Test
	public void wifiTileSwitchesEveryTime() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BatteryStatusActivity status = open();
		for (boolean expected : new boolean[] { false, true, false }) {
			status.findViewById(R.id.shortcut_linear_wifi).performClick();
			flip();
			assertEquals(expected, wifi.isWifiEnabled());
			// Each click toggles Wi-Fi, and the on image follows the new state, starting from on.
			assertEquals(expected ? View.VISIBLE : View.GONE, status.findViewById(R.id.shortcut_img_wifi_on).getVisibility());
			// The system reports the new state once Wi-Fi has settled.
			app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, expected ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
			// After the broadcast the next loop round starts from the settled state.
			TestSupport.idle(0);
		}
	}

	@Test
	public void dataTileSwitchesMobileData() {
		BatteryStatusActivity status = open();
		// Mobile data starts off, so the first click turns it on.
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_data_off).getVisibility());
		status.findViewById(R.id.shortcut_linear_data).performClick();
		flip();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertTrue(telephony.isDataEnabled());
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_data_on).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.shortcut_img_data_off).getVisibility());
		status.findViewById(R.id.shortcut_linear_data).performClick();
		flip();
		assertFalse(telephony.isDataEnabled());
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_data_off).getVisibility());
	}

	@Test
	public void touchSyncAndBluetoothTilesSwitchAndCount() {
		// Everything off but touch feedback.
		ContentResolver resolver = app.getContentResolver();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ContentResolver.setMasterSyncAutomatically(false);
		// Brightness is kept low, 28, so the screen does not count as open.
		Settings.System.putInt(resolver, "screen_brightness", 28);
		Settings.System.putInt(resolver, "haptic_feedback_enabled", 1);
		// An empty allowed-providers list means location is off.
		Settings.Secure.putString(resolver, "location_providers_allowed", "");
		BatteryStatusActivity status = open();
		// Touch feedback is the only feature left open, so the tip still says some are open.
		assertEquals(app.getString(R.string.status_tip_some_open), text(status, R.id.buttons_tip));

		status.findViewById(R.id.shortcut_linear_tactile_feedback).performClick();
		flip();
		// Turning touch feedback off leaves nothing open, so the tip changes to all closed.
		assertEquals(0, Settings.System.getInt(resolver, "haptic_feedback_enabled", 1));
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_tactile_feedback_off).getVisibility());
		assertEquals(app.getString(R.string.status_tip_all_close), text(status, R.id.buttons_tip));

		// The new sync state is counted at once.
		status.findViewById(R.id.shortcut_linear_sync).performClick();
		flip();
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_sync_on).getVisibility());
		// The sync tile updates the count straight away, without waiting for a broadcast.
		assertEquals(app.getString(R.string.status_tip_some_open), text(status, R.id.buttons_tip));
		status.findViewById(R.id.shortcut_linear_sync).performClick();
		flip();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(app.getString(R.string.status_tip_all_close), text(status, R.id.buttons_tip));

		status.findViewById(R.id.shortcut_linear_bluetooth).performClick();
		flip();
		// The Bluetooth tile switches the default adapter on.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(View.VISIBLE, status.findViewById(R.id.shortcut_img_bluetooth_on).getVisibility());
	}

	@Test
	public void gpsTileOpensLocationSettings() {
		BatteryStatusActivity status = open();
		status.findViewById(R.id.shortcut_linear_gps).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// Location cannot be switched from here, so the tile opens the system location settings.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", next.getAction());
	}

	@Test
	public void volumeTileCyclesTheRinger() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		BatteryStatusActivity status = open();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Ringer volumes the tile steps through: 30 %, 60 % and 100 % of the maximum, truncated.
		// For example, a maximum of 15 gives 4, 9 and 15.
		int[] volumes = { (int) (0.3 * max), (int) (0.6 * max), max };
		for (int volume : volumes) {
			status.findViewById(R.id.shortcut_linear_volume).performClick();
			flip();
			// Every volume step sets the ringer to normal.
			assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
			assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_RING));
			assertEquals(app.getString(R.string.volume_text), text(status, R.id.shortcut_txt_volume));
			// The broadcast lets the tab reread the ringer before the next click.
			app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
			TestSupport.idle(0);
		}
		status.findViewById(R.id.shortcut_linear_volume).performClick();
		flip();
		// After full volume, the next click switches to vibrate.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(app.getString(R.string.vibrator), text(status, R.id.shortcut_txt_volume));
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		TestSupport.idle(0);
		status.findViewById(R.id.shortcut_linear_volume).performClick();
		flip();
		// After vibrate comes silent, which closes the cycle back to where it started.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(app.getString(R.string.silent_text), text(status, R.id.shortcut_txt_volume));
	}

	@Test
	public void batteryPictureTimeAreaAndModeTextOpenTheirScreens() {
		BatteryStatusActivity status = open();
		View picture = status.findViewById(R.id.battery_animation_vertical);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms later form a tap on the picture, which opens the info screen.
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(BatteryInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		status.findViewById(R.id.aviliable_time).performClick();
		assertEquals(BatteryAvliableTimeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// No mode chosen yet: the super mode's details open.
		status.findViewById(R.id.current_mode).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomModeDetailActivity.class.getName(), details.getComponent().getClassName());
		// The details open at position 0, marked as coming from the status page.
		assertEquals(0, details.getIntExtra("saving_mode_position", -1));
		assertTrue(details.getBooleanExtra("from_status_page", false));

		// The first-use tip stays through Back, and goes away for good once tapped.
		status.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back leaves the first-use tip flag set; only a tap on the tip clears it.
		assertTrue(settings.isAvailableTimeTip());
		View tip = status.findViewById(R.id.aviliable_time_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertFalse(settings.isAvailableTimeTip());
	}

	@Test
	public void adStripShowsOnlyAStoredAd() throws Exception {
		BatteryStatusActivity status = open();
		assertEquals(View.GONE, status.findViewById(R.id.layout_ad).getVisibility());
		// What the update check stores when the server sends an ad.
		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "ads.properties"));
		// Writes the stored ad file the strip reads: an id, a type and a target address.
		out.write("id=7\ntype=image\nurl=http://ads.example/7\n".getBytes("UTF-8"));
		out.close();
		// The ad id 7 given here matches the id in the file.
		settings.setAdShow(true, "7");
		status = open();
		assertEquals(View.VISIBLE, status.findViewById(R.id.layout_ad).getVisibility());
		// The ad strip takes the place of the mode text.
		assertEquals(View.GONE, status.findViewById(R.id.current_mode).getVisibility());
		status.findViewById(R.id.ad_txt).performClick();
		assertEquals("http://ads.example/7", shadowOf(app).getNextStartedActivity().getDataString());
		// Clicking opens the ad's address and hides the strip.
		assertEquals(View.GONE, status.findViewById(R.id.layout_ad).getVisibility());
		// A fresh tab does not show the ad again once it has been clicked.
		assertFalse(open().findViewById(R.id.layout_ad).getVisibility() == View.VISIBLE);
	}

	@Test
	public void trialUserSeesTheTrialMessage() {
		open();
		String message = LicenseManager.getInstance(app).getTrialMessage();
		// The toast shows only the first line of the trial message.
		assertEquals(message.split("\n")[0], ShadowToast.getTextOfLatestToast());
	}

	/** The status tab as the app shows it: a child of the main tab host. */
	private BatteryTabActivity openTabs() {
		BatteryTabActivity tabs = Robolectric.buildActivity(BatteryTabActivity.class).setup().get();
		// 300 ms lets the tab host create its child activities before the status tab is looked up.
		TestSupport.idle(300);
		return tabs;
	}

	private static BatteryStatusActivity statusTab(BatteryTabActivity tabs) {
		// The status tab is the child activity registered under the id tab_battery_status.
		return (BatteryStatusActivity) tabs.getLocalActivityManager().getActivity("tab_battery_status");
	}

	@Test
	public void screenTileCyclesTheBrightness() {
		ContentResolver resolver = app.getContentResolver();
		// Automatic brightness starts on; the first click switches it to manual.
		Settings.System.putInt(resolver, "screen_brightness_mode", 1);
		BatteryTabActivity tabs = openTabs();
		BatteryStatusActivity status = statusTab(tabs);
		// The manual levels the tile steps through: 28, 51, 127 and 255.
		for (int brightness : new int[] { 28, 51, 127, 255 }) {
			status.findViewById(R.id.shortcut_linear_screen).performClick();
			flip();
			assertEquals(0, Settings.System.getInt(resolver, "screen_brightness_mode", -1));
			assertEquals(brightness, Settings.System.getInt(resolver, "screen_brightness", -1));
			// The host window's brightness is the level out of 255; for example, 51 gives 0.2.
			assertEquals(brightness / 255f, tabs.getWindow().getAttributes().screenBrightness, 0.01f);
		}
		status.findViewById(R.id.shortcut_linear_screen).performClick();
		flip();
		// After the top level the next click goes back to automatic brightness.
		assertEquals(1, Settings.System.getInt(resolver, "screen_brightness_mode", -1));
	}

	@Test
	public void modeTextOpensTheSavingModesOnceAModeIsChosen() {
		// With a mode chosen, tapping the mode text switches tabs instead of opening details.
		settings.setCustomUserModeSelectedIndex(0);
		BatteryTabActivity tabs = openTabs();
		statusTab(tabs).findViewById(R.id.current_mode).performClick();
		TestSupport.idle(300);
		// Tab 2 is the saving-modes tab.
		assertEquals(2, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void pluggingInSwitchesToTheChargingTab() {
		battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryTabActivity tabs = openTabs();
		// On battery the host opens on tab 0, the status tab.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		battery(55, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
		TestSupport.idle(300);
		// Plugging in switches to tab 1, the charging tab, showing the new level, 55 %.
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(app.getString(R.string.percentage_value, 55), ((TextView) tabs.findViewById(R.id.level)).getText().toString());
		// The screen-saver slide is shown only while charging.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.sliding_screen_saver).getVisibility());
		battery(56, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		TestSupport.idle(300);
		// Unplugging hides the slide again.
		assertEquals(View.GONE, tabs.findViewById(R.id.sliding_screen_saver).getVisibility());
	}
}
