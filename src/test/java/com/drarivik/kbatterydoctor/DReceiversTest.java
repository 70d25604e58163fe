/*
 * Drives the app's receivers under Robolectric with broadcasts. battery() sends
 * ACTION_BATTERY_CHANGED with a level, a scale of 100, a status and a plug type. send() then idles
 * the main looper so receivers finish before the asserts. Results are read back from
 * PreferenceStore, ChargeRecordDao rows, notifications by id, scheduled alarms and the registered
 * receivers. setUp shifts the default time zone and resets the PreferenceStore singleton, and
 * tearDown restores the zone. Most tests create KBatteryDoctorService to get its receivers
 * registered; two register ChargeRecordReceiver alone.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecord;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.receiver.AlarmReceiver;
import com.drarivik.kbatterydoctor.receiver.AppUninstallReceiver;
import com.drarivik.kbatterydoctor.receiver.BatteryStatusReceiver;
import com.drarivik.kbatterydoctor.receiver.ChargeRecordReceiver;
import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Part D: the battery and alarm receivers, as the system and KBatteryDoctorService drive them. */
@RunWith(RobolectricTestRunner.class)
public class DReceiversTest {
	private static final long MINUTE = 60000L;
	private Application app;
	private PreferenceStore prefs;
	/**
	 * This is captured when the test instance is built, before setUp changes the zone, so tearDown
	 * restores the zone as it was.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// Sessions here reach up to 10 hours back and are filed under their start day: the local
		// clock is put in the afternoon, so each one starts and ends on the same day.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// UTC hour 3 gives "GMT+11" and UTC hour 20 gives "GMT-6"; both are 14:00 locally. Offsets
		// run from +14 to -9, and a 10-hour session then starts at 04:00 the same day.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - hour)));
		// The host's part: each test is a fresh app process, so the app's process-wide store starts unbound.
		Field instance = PreferenceStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes getInstance bind to this test's application. Without it,
		// a store from the previous test's app would be reused.
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceStore.getInstance(app);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void battery(int level, int status, int plugged) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		send(intent);
	}

	private void charging(int level, int plugged) {
		battery(level, BatteryManager.BATTERY_STATUS_CHARGING, plugged);
	}

	private void unplugged(int level) {
		battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
	}

	/** Stands in for `minutes` of charging: the session's stored start moves that far back. */
	private void chargeFor(long minutes) {
		SharedPreferences session = app.getSharedPreferences("charge_record_preference", Context.MODE_PRIVATE);
		// This must follow a charging() call that stored a start. Moving the start back 20 minutes
		// (1,200,000 ms) makes the unplug measure that much longer. commit() writes synchronously,
		// so the next broadcast reads the new value.
		session.edit().putLong("charge_start_time", session.getLong("charge_start_time", 0) - minutes * MINUTE).commit();
	}

	private List<ChargeRecord> todaysRecords() {
		Calendar now = Calendar.getInstance();
		// Records are filed under their start day, which setUp keeps equal to today.
		return new ChargeRecordDao(app).queryRecords(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
	}

	private List<String> alarmActions() {
		List<String> actions = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			// Each alarm is identified by the action of the intent its PendingIntent holds.
			actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		return actions;
	}

	private List<Class<?>> receivers() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			classes.add(w.broadcastReceiver.getClass());
		}
		return classes;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void serviceRegistersReceiversAndSetsAlarms() {
		// create() alone registers the three receivers and sets the three alarms; destroy() must
		// remove every receiver.
		ServiceController<KBatteryDoctorService> service = Robolectric.buildService(KBatteryDoctorService.class).create();
		assertTrue(receivers().contains(BatteryStatusReceiver.class));
		assertTrue(receivers().contains(ChargeRecordReceiver.class));
		assertTrue(receivers().contains(AppUninstallReceiver.class));
		List<String> actions = alarmActions();
		assertTrue(actions.toString(), actions.contains("com.drarivik.kbatterydoctor.receiver.ACTION_VERIFY_TRIAL"));
		assertTrue(actions.toString(), actions.contains("com.drarivik.kbatterydoctor.receiver.ACTION_CIRCLE_INTERVAL"));
		assertTrue(actions.toString(), actions.contains("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM"));

		service.destroy();
		assertFalse(receivers().contains(BatteryStatusReceiver.class));
		assertFalse(receivers().contains(ChargeRecordReceiver.class));
		assertFalse(receivers().contains(AppUninstallReceiver.class));
	}

	@Test
	public void chargeRecordReceiverStoresSessions() {
		Robolectric.buildService(KBatteryDoctorService.class).create();

		// Under 10 minutes, and wireless charging: no record.
		charging(50, BatteryManager.BATTERY_PLUGGED_AC);
		// Five minutes is below the shortest charge recorded, and the wireless session that
		// follows is not recorded at any length.
		chargeFor(5);
		unplugged(55);
		charging(50, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		unplugged(55);
		assertEquals(0, todaysRecords().size());

		// 20 minutes on USB: a normal record.
		charging(50, BatteryManager.BATTERY_PLUGGED_USB);
		chargeFor(20);
		unplugged(60);
		assertEquals(1, todaysRecords().size());
		// State 1 is the normal record for a 20-minute USB charge.
		assertEquals(1, todaysRecords().get(0).getState());

		assertEquals(0, prefs.getScoreTip());

		// Over 9 hours on AC: an over-long record, with the over-charge tip.
		charging(50, BatteryManager.BATTERY_PLUGGED_AC);
		// 600 minutes exceeds 9 hours. The test expects the first record returned to be this new
		// one, with state 3, and the score tip set.
		chargeFor(10 * 60);
		unplugged(100);
		assertEquals(3, todaysRecords().get(0).getState());
		assertEquals(1, prefs.getScoreTip());
	}

	@Test
	public void fullChargeFromLowStoresOneFullRecord() {
		ChargeRecordReceiver receiver = new ChargeRecordReceiver();
		// No service here; the receiver alone must store the record from the stored status and the
		// ticks.
		receiver.register(app);
		charging(15, BatteryManager.BATTERY_PLUGGED_AC);
		chargeFor(150);
		// The display status BatteryStatusReceiver stores after the 25-minute top-up, then its minute tick.
		prefs.setBatteryStatus(6);
		send(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		send(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		// Two ticks still give a single record.
		assertEquals(1, todaysRecords().size());
		assertEquals(2, todaysRecords().get(0).getState());

		// Unplugging updates that record instead of adding one.
		unplugged(100);
		assertEquals(1, todaysRecords().size());
		assertEquals(2, todaysRecords().get(0).getState());
	}

	@Test
	public void batteryStatusReceiverNotifiesStoresAndSwitchesModes() {
		Robolectric.buildService(KBatteryDoctorService.class).create();

		unplugged(60);
		// Discharging at 60 % stores level 60 and status 10, shows notification 1 and adds one
		// drag record.
		assertEquals(60, prefs.getBatteryLevel(-1));
		assertEquals(10, prefs.getBatteryStatus(-1));
		assertNotNull(shadowOf(notifications()).getNotification(1));
		assertEquals(1, new ChargeRecordDao(app).queryAllDragRecords().size());

		// Low battery at the 30 % threshold, re-armed 5 away.
		unplugged(29);
		assertNotNull(shadowOf(notifications()).getNotification(2));
		// 40 is more than 5 above the 30 % threshold, so the low-battery notification 2 is
		// cancelled.
		unplugged(40);
		assertNull(shadowOf(notifications()).getNotification(2));

		// The low-battery mode (level index 2 = 30 %) is entered at 30 % and left above it.
		String userMode = prefs.getCurrentSavingMode(app.getString(R.string.defualt_mode));
		prefs.setLowModeSwitch(true);
		prefs.setLowModeLevel(2);
		prefs.setLowModeName("Super");
		prefs.setLowModePosition(0);
		unplugged(30);
		assertEquals("Super", prefs.getCurrentSavingMode(""));
		assertFalse(prefs.isOpenLowMode());
		unplugged(31);
		assertEquals(userMode, prefs.getCurrentSavingMode(app.getString(R.string.defualt_mode)));
		assertTrue(prefs.isOpenLowMode());
	}

	@Test
	public void chargingDoneIsShownOnceAndStopsTheMinuteAlarm() {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		// The phase a previous run stored 30 minutes ago, resumed when the charger comes back within 5 minutes.
		unplugged(100);
		// The stored phase is 30 minutes old, and the unplug just before is within the 5-minute
		// window. So the full-status broadcast resumes that phase, storing status 6 and setting
		// the minute alarm.
		prefs.setBatteryNextPhase(System.currentTimeMillis() - 30 * MINUTE);
		battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(6, prefs.getBatteryStatus(-1));
		assertTrue(alarmActions().contains("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));

		send(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		assertNotNull(shadowOf(notifications()).getNotification(3));
		assertFalse(alarmActions().contains("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		// The complete-cycle time is reset to within a minute of now.
		assertTrue(System.currentTimeMillis() - prefs.getCompleteCircleChargingInterval(0) < MINUTE);
	}

	@Test
	public void levelIsNotHeldAtFullOnOrdinaryDevices() {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		unplugged(98);
		// After a full charge, an unplug at 98 % stores 98 and not 100.
		assertEquals(98, prefs.getBatteryLevel(-1));
	}

	@Test
	public void alarmAndBootReceiversRunOnlyWhenLicensed() {
		Intent tick = new Intent("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM").setClass(app, AlarmReceiver.class);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		send(tick);
		send(boot);
		// Unlicensed, neither the tick nor boot starts the service or sets the hourly alarm.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(alarmActions().contains("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM"));

		TestSupport.startTrial();
		// getNextStartedService removes each entry, so this empties the queue of services started
		// by startTrial. The next check then sees only the tick's start.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		send(tick);
		assertEquals(new ComponentName(app, KBatteryDoctorService.class), shadowOf(app).getNextStartedService().getComponent());
		Calendar now = Calendar.getInstance();
		// The tick stores a reading under a key for today's day of month and the current hour.
		assertTrue(app.getSharedPreferences("battery_level_record", Context.MODE_PRIVATE)
				.contains("bat_time_" + now.get(Calendar.DAY_OF_MONTH) + "_" + now.get(Calendar.HOUR_OF_DAY)));

		send(boot);
		assertTrue(alarmActions().contains("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM"));
		ShadowAlarmManager.ScheduledAlarm hourly = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
		// This is whole seconds since the epoch, so 0 means the alarm fires exactly on an hour.
		// The zone offsets here are whole hours, so that is also a local hour.
		assertEquals(0, hourly.triggerAtTime / 1000 % 3600);
	}

	@Test
	public void cycleChargeReminderComesAfter25Days() {
		Intent alarm = new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_CIRCLE_INTERVAL").setPackage(app.getPackageName());
		// 10 days ago gives no reminder; 26 days ago gives notification 4, so the limit lies
		// between.
		prefs.setCompleteCircleChargingInterval(System.currentTimeMillis() - 10 * 24 * 60 * MINUTE);
		send(alarm);
		assertNull(shadowOf(notifications()).getNotification(4));
		prefs.setCompleteCircleChargingInterval(System.currentTimeMillis() - 26 * 24 * 60 * MINUTE);
		send(alarm);
		assertNotNull(shadowOf(notifications()).getNotification(4));
	}

	@Test
	public void userPresentAddsExtensionMinutesAfterALockClean() {
		// The settings screen's "clean memory at screen lock" box, ticked.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("screen_lock_memory_clean", true).commit();
		// 25 processes cleaned 45 minutes ago give 12 extra minutes. The count is reset, and the
		// toast reports both numbers.
		prefs.setMemCleanProcessCount(25);
		prefs.setMemCleanTime(System.currentTimeMillis() - 45 * MINUTE);
		send(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(12, prefs.getMemclnExtTime());
		assertEquals(0, prefs.getMemCleanProcessCount());
		assertEquals("Cleaned 25 processes: 12 min more battery time", ShadowToast.getTextOfLatestToast());

		// Capped at 240 minutes.
		prefs.setMemclnExtTime(235);
		prefs.setMemCleanProcessCount(25);
		send(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(240, prefs.getMemclnExtTime());
	}

	@Test
	public void uninstalledAppLeavesTheWhiteList() {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		prefs.setMemoryCleanWhiteList("com.a|com.b|com.c");
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")));
		assertEquals("com.a|com.c", prefs.getMemoryCleanWhiteList());
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.a")));
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.c")));
		// Removing every entry leaves an empty string, not a stray separator.
		assertEquals("", prefs.getMemoryCleanWhiteList());
	}

	@Test
	public void trialEndsAfter30Days() {
		TestSupport.startTrial();
		Intent alarm = new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_VERIFY_TRIAL").setPackage(app.getPackageName());
		send(alarm);
		assertEquals("trial_valid", prefs.getRunningStatus());
		// Stands in for 31 days passing since the trial button was pressed.
		prefs.setTrialStartTime(prefs.getTrialStartTime() - 31 * 24 * 60 * MINUTE);
		send(alarm);
		assertEquals("trial_invalid", prefs.getRunningStatus());
		// the licence screen no longer offers the trial
		LicStatusActivity licence = Robolectric.buildActivity(LicStatusActivity.class).setup().get();
		assertTrue(licence.findViewById(R.id.btn_try).getVisibility() != android.view.View.VISIBLE);
	}

	@Test
	public void fullChargeFromLowTeachesTheTimeOfAWholeCharge() {
		ChargeRecordReceiver receiver = new ChargeRecordReceiver();
		receiver.register(app);
		// From 15% to full in 170 minutes: 2 minutes a percent, so 200 minutes for a whole charge.
		charging(15, BatteryManager.BATTERY_PLUGGED_AC);
		// 85 percent in 170 minutes is 2 minutes a percent, so 100 percent takes 200 minutes.
		chargeFor(170);
		prefs.setBatteryStatus(6);
		send(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		assertEquals(1, todaysRecords().size());
		// Whole minutes only: the seconds of both times are dropped.
		int estimate = prefs.getAnalysisChargeEstimate();
		// The window 198–201 allows for the seconds each stored time drops.
		assertTrue(String.valueOf(estimate), estimate >= 198 && estimate <= 201);
	}

	@Test
	public void updatedAppStaysOnTheWhiteList() {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		prefs.setMemoryCleanWhiteList("com.a|com.b");
		// An update removes and re-adds the package, the removal flagged as replacing.
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		// With EXTRA_REPLACING set, the removal must leave the list untouched.
		assertEquals("com.a|com.b", prefs.getMemoryCleanWhiteList());
	}

	@Test
	public void overLongChargeLowersTheScoreInTheFirstMonth() {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		charging(50, BatteryManager.BATTERY_PLUGGED_AC);
		chargeFor(10 * 60);
		unplugged(100);
		// One charge over 9 hours in the first month sets the score to exactly 2.
		assertEquals(2f, prefs.getScore(), 0f);
	}

	@Test
	public void recreatedServiceKeepsTheCycleAlarmsFirstRun() throws Exception {
		String cycle = "com.drarivik.kbatterydoctor.receiver.ACTION_CIRCLE_INTERVAL";
		// The first creation schedules the cycle alarm, and destroy() leaves it in place.
		Robolectric.buildService(KBatteryDoctorService.class).create().destroy();
		long firstRun = alarmFor(cycle).triggerAtTime;
		// The system restarts the service a little later.
		Thread.sleep(20);
		Robolectric.buildService(KBatteryDoctorService.class).create();
		// Recreating the service 20 ms later must keep the first trigger time. A time computed
		// again from now would differ by at least 20 ms.
		assertEquals(firstRun, alarmFor(cycle).triggerAtTime);
	}

	/**
	 * Returns the first scheduled alarm whose saved intent has the action, or null when there is
	 * none.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}
}
