/*
 * Drives the saving-mode screens, the smart-mode screens, the background services and the two
 * home-screen widgets under Robolectric with a trial running. Each test then checks both what the
 * UI shows and what reached system Settings, Wi-Fi, sync, Bluetooth, the ringer, scheduled alarms
 * and PreferenceStore. setUp puts the device into one known state, and the helpers press dialog
 * buttons, find alarms by action and drain started activities and services. The two nested shadows
 * route widget updates to the views that createWidget made. Clicks, broadcasts and fired alarms
 * only take effect after the main looper is idled, so every check follows an idle.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.receiver.BatteryOptWidget;
import com.drarivik.kbatterydoctor.receiver.BatteryStatusReceiver;
import com.drarivik.kbatterydoctor.receiver.ShortcutWidget;
import com.drarivik.kbatterydoctor.service.BatteryOptReceiver;
import com.drarivik.kbatterydoctor.service.BatteryOptService;
import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Part C: saving modes, smart modes, the shortcut screen and the two widgets. */
@RunWith(RobolectricTestRunner.class)
public class CModesTest {

	/**
	 * Fetched afresh in setUp for every test; prefs is obtained only after the trial has been
	 * started.
	 */
	private Application app;
	private ContentResolver cr;
	private PreferenceStore prefs;

	/**
	 * Runs before each test and gives every test the same device and process state to start from.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		// Without a trial the gated screens and widgets refuse, as CLicenceGateTest shows, so this
		// has to come before any activity is built.
		TestSupport.startTrial();
		prefs = PreferenceStore.getInstance(app);
		// a new process: no settings observer left from an earlier test's application
		ReflectionHelpers.setStaticField(
				ShortcutWidget.class, "settingsObserver", null);
		// the device as the user left it: bright manual screen, 1 min timeout, Wi-Fi and sync on
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		// 200 is the manual level that tests expect to stay unchanged after Cancel, and that the
		// brightness shortcuts raise to 255.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.System.putInt(cr, "airplane_mode_on", 0);
		// Wi-Fi and master sync start on, so a mode or smart mode that switches them off shows up
		// as false.
		wifi().setWifiEnabled(true);
		ContentResolver.setMasterSyncAutomatically(true);
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(WifiManager.class);
	}

	/**
	 * The cast means d must be an AlertDialog. TimePickerDialog extends AlertDialog, so the
	 * sleep-time pickers work too. The idle lets work posted by the button's listener run before
	 * the caller asserts.
	 */
	private static void press(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int brightness(ContentResolver cr) {
		// -1 is returned when the setting is absent, so it can never match a real brightness in an
		// assertion.
		return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * populateItems lays out the list's child views, which performItemClick and getChildAt need
	 * before they can find a row.
	 */
	private SavingModeListActivity openModeList() {
		SavingModeListActivity list = Robolectric.buildActivity(SavingModeListActivity.class).setup().get();
		shadowOf(list.getListView()).populateItems();
		return list;
	}

	/**
	 * Populates the list again first, because an adapter change after a delete or edit leaves the
	 * old child views in place. Returns null if no child sits at that index.
	 */
	private static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/**
	 * Rows 0 to 2 are the built-in Super, Timer and Default modes, and Default (index 2) is
	 * selected at start. The first click is cancelled, so brightness stays 200 and the selection
	 * stays 2. The second click is confirmed and applies Super mode: brightness 28, a 15 s
	 * timeout, and Wi-Fi and sync off.
	 */
	@Test
	public void modeListSwitchesModeAfterConfirm() {
		SavingModeListActivity list = openModeList();
		// Cancel leaves the device and the stored mode as they were
		shadowOf(list.getListView()).performItemClick(0);
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(200, brightness(cr));
		assertEquals(2, list.selectedIndex);

		shadowOf(list.getListView()).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		// only the settings that change are listed, with the standby gain
		assertEquals(View.VISIBLE, d.findViewById(R.id.screen_light).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.wifi_setting).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.phone_sms).getVisibility());
		assertTrue(((TextView) d.findViewById(R.id.message)).getText().toString().startsWith("Standby time +"));
		press(d, AlertDialog.BUTTON_POSITIVE);
		// The effects of the apply are checked only after TestSupport.idle(800) has let the looper
		// run.
		TestSupport.idle(800);

		assertEquals(28, brightness(cr));
		assertEquals(15000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		assertFalse(wifi().isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(0, prefs.getCustomUserModeSelectedIndex(-1));
		assertEquals("Super mode", prefs.getCurrentSavingMode(""));
		assertEquals("Now in Super mode.", ShadowToast.getTextOfLatestToast());
		// The switch is announced with an action_change_mode broadcast. The battery widget test
		// shows that this broadcast is what redraws that widget.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_change_mode".equals(i.getAction())));
	}

	/**
	 * The last adapter row is the add row. With no custom modes there are three built-ins plus the
	 * add row, so addRow is 3, and the new mode takes that position after saving.
	 */
	@Test
	public void addModeIsStoredAppliedAndSelected() {
		SavingModeListActivity list = openModeList();
		// The add row is always the last one, so its position is taken from the adapter count
		// rather than written as a fixed number.
		int addRow = list.getListView().getAdapter().getCount() - 1;
		shadowOf(list.getListView()).performItemClick(addRow);
		Intent start = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomModeActivity.class.getName(), start.getComponent().getClassName());

		CustomModeActivity add = Robolectric.buildActivity(CustomModeActivity.class, start).setup().get();
		// The suggested name is numbered, so the first custom mode is offered as My mode 1.
		assertEquals("My mode 1", add.modeNameEdit.getText().toString());
		add.modeNameEdit.setText("Night");
		// One click moves the Wi-Fi setting from its default to off. That choice is stored as 2 in
		// the new mode's slot, as checked further down.
		add.findViewById(R.id.wifi_setting_relative).performClick(); // Wi-Fi off
		add.findViewById(R.id.screen_light_relative).performClick();
		// The brightness dialog's SeekBar is set to 72, and the mode's brightness is expected to
		// come out as 100. That fits raw = progress + 28, and 100/255 is about 0.392, which the
		// screen shows as 39%.
		Dialog bright = ShadowDialog.getLatestDialog();
		((SeekBar) bright.findViewById(16908784)).setProgress(100 - 28);
		press(bright, AlertDialog.BUTTON_POSITIVE);
		assertEquals("39%", ((TextView) add.findViewById(R.id.screen_light_value)).getText().toString());
		((Spinner) add.findViewById(R.id.screen_timeout_value)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.save_button).performClick();
		// Saving asks for confirmation. The positive button both stores the mode and applies it,
		// which is why the device settings change below.
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		TestSupport.idle(800);

		assertTrue(add.isFinishing());
		assertEquals(100, brightness(cr));
		assertEquals(120000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
		assertFalse(wifi().isWifiEnabled());
		assertEquals(2, prefs.getWifiSetting(addRow, 0));
		assertEquals("Night", list.modeList.get(addRow));
		assertEquals(addRow, list.selectedIndex);
		assertEquals(addRow, prefs.getCustomUserModeSelectedIndex(-1));
		// Only custom modes are kept in this stored list; the built-in modes are never part of it.
		assertEquals("Night", prefs.getCustomUserModeList());
	}

	/**
	 * Slot 3 is the first custom mode and is given a 30 s timeout. The device is at 60 s from
	 * setUp, so 30000 afterwards proves that saving the edit applied the mode.
	 */
	@Test
	public void editModeRenamesAndRewritesIt() {
		prefs.setCustomUserModeList("Night");
		prefs.setScreenOffTimeout(3, 30000);
		SavingModeListActivity list = openModeList();
		// Rows are re-populated before each lookup, so the edit button belongs to row 3 as
		// currently laid out.
		row(list.getListView(), 3).findViewById(R.id.edit_item).performClick();
		Intent start = shadowOf(list).getNextStartedActivity();
		assertEquals(EditModeActivity.class.getName(), start.getComponent().getClassName());

		EditModeActivity edit = Robolectric.buildActivity(EditModeActivity.class, start).setup().get();
		assertEquals("Night", edit.modeNameEdit.getText().toString());
		edit.modeNameEdit.setText("Late");
		edit.findViewById(R.id.save_button).performClick();
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		TestSupport.idle(800);

		assertEquals("Late", list.modeList.get(3));
		// After a confirmed edit the edited mode becomes the selected and current mode under its
		// new name.
		assertEquals(3, list.selectedIndex);
		assertEquals("Late", prefs.getCurrentSavingMode(""));
		assertEquals(30000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));
	}

	/**
	 * Custom modes are stored as one string split on |, so A and B take rows 3 and 4. Six rows
	 * means the three built-ins, A, B and the add row. A is current, so deleting it is refused.
	 */
	@Test
	public void deleteRefusesCurrentModeAndRemovesOthers() {
		prefs.setCustomUserModeList("A|B");
		prefs.setCustomUserModeSelectedIndex(3);
		prefs.setScreenOffTimeout(4, 120000);
		ActivityController<SavingModeListActivity> c = Robolectric.buildActivity(SavingModeListActivity.class).setup();
		SavingModeListActivity list = c.get();
		// built-in rows have no delete button; the current one refuses
		assertEquals(View.GONE, row(list.getListView(), 2).findViewById(R.id.delete_item).getVisibility());
		row(list.getListView(), 3).findViewById(R.id.delete_item).performClick();
		assertEquals("This mode cannot be deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(6, list.modeList.size());

		// The activity keeps its own copy of the selection, so both prefs and selectedIndex are
		// moved to 2 before deleting A.
		prefs.setCustomUserModeSelectedIndex(2);
		list.selectedIndex = 2;
		row(list.getListView(), 3).findViewById(R.id.delete_item).performClick();
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("B", list.modeList.get(3));
		// B's profile moved down to slot 3
		assertEquals(120000, prefs.getScreenOffTimeout(3, 0));
		// The stored list is checked only after pause; before that only the in-memory modeList is
		// checked.
		c.pause();
		assertEquals("B", prefs.getCustomUserModeList());
	}

	/**
	 * Slot 2's profile asks for manual brightness 77. Against the device's 200 the detail shows
	 * Change to 30%, since 77/255 is about 0.302, in red because it differs. The Wi-Fi row keeps
	 * its normal colour.
	 */
	@Test
	public void detailShowsChangesInRedAndAppliesOncePerInterval() {
		prefs.setScreenBrightnessMode(2, 0);
		prefs.setScreenBrightness(2, 77);
		prefs.setWifiSetting(2, 0);
		Intent open = new Intent(app, CustomModeDetailActivity.class).putExtra("saving_mode_position", 2)
				.putExtra("saving_mode_name", "Default mode");
		CustomModeDetailActivity detail = Robolectric.buildActivity(CustomModeDetailActivity.class, open).setup().get();
		TextView light = (TextView) detail.findViewById(R.id.screen_light_value);
		assertEquals("Change to 30%", light.getText().toString());
		assertEquals(app.getResources().getColor(R.color.red), light.getCurrentTextColor());
		TextView wifiValue = (TextView) detail.findViewById(R.id.wifi_setting_value);
		assertEquals("On", wifiValue.getText().toString());
		assertTrue(wifiValue.getCurrentTextColor() != app.getResources().getColor(R.color.red));

		// Applying sets brightness 77 and closes the screen.
		detail.findViewById(R.id.opt_button).performClick();
		TestSupport.idle(800);
		assertEquals(77, brightness(cr));
		assertTrue(detail.isFinishing());

		// A second apply inside the interval is refused with a toast. Brightness is reset to 200
		// first, so an apply that went through would show 77 again.
		CustomModeDetailActivity again = Robolectric.buildActivity(CustomModeDetailActivity.class, open).setup().get();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
		again.findViewById(R.id.opt_button).performClick();
		assertEquals("Just applied. Try again in a few minutes.", ShadowToast.getTextOfLatestToast());
		assertEquals(200, brightness(cr));
	}

	/**
	 * Rows 0 to 3 switch on the weak-signal, screen-off, Wi-Fi and Bluetooth smart modes in that
	 * order, and each row click is saved at once.
	 */
	@Test
	public void smartModeSwitchesAreSaved() {
		IntelligentModeActivity a = Robolectric.buildActivity(IntelligentModeActivity.class).setup().get();
		ListView list = a.getListView();
		for (int i = 0; i < 4; i++) {
			shadowOf(list).performItemClick(i);
		}
		assertTrue(prefs.isPhoneLowModeSwitch());
		assertTrue(prefs.isScreenTimeoutIntelModeSwitch());
		assertTrue(prefs.isWifiIntelModeSwitch());
		assertTrue(prefs.isBluetoothIntelModeSwitch());
		// the switch icon of a row flips it back
		row(list, 3).findViewById(R.id.inte_mode_switch_4).performClick();
		assertFalse(prefs.isBluetoothIntelModeSwitch());
	}

	/**
	 * start is one hour before now and end one hour after. Adding 1440 before taking % 1440 keeps
	 * both within a day. At 00:30 (30 minutes), start = (30 + 1380) % 1440 = 1410, which is 23:30,
	 * and end = 90, which is 01:30.
	 */
	@Test
	public void sleepModeSetsDailyAlarmsThatSwitchTheMode() throws Exception {
		Calendar now = Calendar.getInstance();
		int nowMins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = (nowMins + 1440 - 60) % 1440;
		int end = (nowMins + 60) % 1440;
		ActivityController<SleepInteModeActivity> c = Robolectric.buildActivity(SleepInteModeActivity.class).setup();
		SleepInteModeActivity a = c.get();
		a.findViewById(R.id.sleep_mode_switch).performClick();
		// The sleep-mode spinner is enabled only once the switch is on.
		assertTrue(a.findViewById(R.id.saving_mode_list).isEnabled());

		a.findViewById(R.id.sleep_start_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(start / 60, start % 60);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		a.findViewById(R.id.sleep_end_time).performClick();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking the start time again for the end is refused with a toast, and the valid end is
		// picked afterwards.
		picker.updateTime(start / 60, start % 60);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Start and end time must differ.", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.sleep_end_time).performClick();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(end / 60, end % 60);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals(String.format("%02d:%02d", end / 60, end % 60),
				((TextView) a.findViewById(R.id.sleep_end_time)).getText().toString());
		((Spinner) a.findViewById(R.id.saving_mode_list)).setSelection(1);
		((Spinner) a.findViewById(R.id.resaving_mode_list)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The back key is what stores the sleep settings; the asserts on prefs and alarms come
		// after it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(prefs.isSleepModeSwitch());
		assertEquals(start, prefs.getSleepModeStartTime());
		String action = "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_SLEEP_MODE_";
		assertNotNull(alarmFor(action + "END"));
		// the alarms fire: START switches to the sleep mode, END to the after-sleep mode
		alarmFor(action + "START").operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs.getCustomUserModeSelectedIndex(-1));
		assertEquals("Timer mode", prefs.getCurrentSavingMode(""));
		assertEquals(1, Settings.System.getInt(cr, "airplane_mode_on", -1));
		alarmFor(action + "END").operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getCustomUserModeSelectedIndex(-1));
		assertEquals("Default mode", prefs.getCurrentSavingMode(""));
		assertEquals(0, Settings.System.getInt(cr, "airplane_mode_on", -1));
	}

	/**
	 * Level choice 1 is stored as 1 and shown as the 20% threshold, and mode choice 0 is Super
	 * mode. The settings are saved on the back key.
	 */
	@Test
	public void lowBatteryModeIsStoredAndApplied() {
		LowInteModeActivity a = Robolectric.buildActivity(LowInteModeActivity.class).setup().get();
		a.findViewById(R.id.low_mode_switch).performClick();
		((Spinner) a.findViewById(R.id.low_battery_list)).setSelection(1);
		((Spinner) a.findViewById(R.id.saving_mode_list)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Switches mode when the battery falls below 20%.",
				((TextView) a.findViewById(R.id.mode_tip)).getText().toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(prefs.isLowModeSwitch());
		assertEquals(1, prefs.getLowModeLevel(-1));
		assertEquals("Super mode", prefs.getLowModeName(""));

		// the battery receiver applies it once the level falls below 20%
		new BatteryStatusReceiver().start(app);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15)
				.putExtra("scale", 100).putExtra("plugged", 0).putExtra("status", 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs.getCustomUserModeSelectedIndex(-1));
		assertEquals("Super mode", prefs.getCurrentSavingMode(""));
		// an unset super-mode profile means automatic brightness
		assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}
	/**
	 * The go_saving_mode action opens the tab activity on its saving tab, and the tab's activity
	 * is fetched from the LocalActivityManager under tab_saving_mode. The SPLASH extra comes with
	 * the intent.
	 */
	@Test
	public void savingTabShowsSlotsSwitchesAndOpensDetails() {
		BatteryTabActivity tab = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent("go_saving_mode").putExtra("SPLASH", "Splash")).setup().get();
		TestSupport.idle(300);
		SavingModeActivity a = (SavingModeActivity) tab.getLocalActivityManager().getActivity("tab_saving_mode");
		assertEquals("Default mode", ((TextView) a.findViewById(R.id.current_mode_name)).getText().toString());
		assertEquals("Default mode", ((TextView) a.findViewById(R.id.switch_mode_name)).getText().toString());
		assertEquals("Off. Tap to set up.", ((TextView) a.findViewById(R.id.sleep_mode_type_desc)).getText().toString());

		// Cancel leaves the mode and the device as they were
		a.findViewById(R.id.super_mode).performClick();
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, a.modeIndex);
		assertEquals(200, brightness(cr));

		a.findViewById(R.id.clock_mode).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The Timer mode dialog lists phone/SMS because that mode turns airplane mode on, unlike
		// Super mode in the list test.
		assertEquals(View.VISIBLE, d.findViewById(R.id.phone_sms).getVisibility());
		press(d, AlertDialog.BUTTON_POSITIVE);
		TestSupport.idle(800);
		assertEquals("Timer mode", ((TextView) a.findViewById(R.id.current_mode_name)).getText().toString());
		assertEquals(1, Settings.System.getInt(cr, "airplane_mode_on", -1));
		assertEquals(1, prefs.getCustomUserModeSelectedIndex(-1));

		// the current mode's slot opens its details
		a.findViewById(R.id.clock_mode).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomModeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("saving_mode_position", -1));
	}

	/**
	 * Only onCreate is run; there is no startCommand. The smart-mode tests rely on what the
	 * service sets up there.
	 */
	private void startService() {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The smart modes run their periodic checks on battery-change broadcasts, so each call is one
	 * check. The broadcast is sticky, so a receiver registered later is handed it too.
	 */
	private void batteryTick() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 60)
				.putExtra("scale", 100).putExtra("plugged", 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches on the action of the intent saved in each alarm's PendingIntent. Returns null when
	 * none is scheduled, which is how a cancelled alarm is detected.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class))
				.getScheduledAlarms()) {
			if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Bluetooth is switched on to show that the screen-off mode leaves it alone. Screen off
	 * schedules the timeout alarm, and screen on before it fires cancels it.
	 */
	@Test
	public void screenOffModeSwitchesWifiAndSyncOffAfterFiveMinutes() throws Exception {
		prefs.setScreenTimeoutIntelModeSwitch(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		startService();
		String timeout = "com.drarivik.kbatterydoctor.receiver.ACTION_SWITCH_TIMEOUT_MODE";

		// screen back on within five minutes: the switch-off is dropped
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarmFor(timeout));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarmFor(timeout));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the alarm turns Wi-Fi and sync off. The next screen-on turns both back on.
		alarmFor(timeout).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi().isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi().isWifiEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
	}

	/**
	 * The enabled broadcast starts the Wi-Fi monitor. RSSI -95 counts as weak, but the first tick
	 * is inside the ten-minute window and changes nothing. Moving the monitor start back 11
	 * minutes lets the next tick switch Wi-Fi off.
	 */
	@Test
	public void wifiModeSwitchesOffWeakWifi() {
		prefs.setWifiIntelModeSwitch(true);
		startService();
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-95);
		shadowOf(wifi()).setConnectionInfo(info);
		batteryTick();
		assertTrue(wifi().isWifiEnabled()); // checked at most every ten minutes
		prefs.setWifiMonitorStartTime(System.currentTimeMillis() - 11 * 60 * 1000L);
		batteryTick();
		assertFalse(wifi().isWifiEnabled());
	}

	/**
	 * The monitor start is moved back 31 minutes, so the tick starts discovery. A discovery that
	 * finishes with no device found turns Bluetooth off.
	 */
	@Test
	public void bluetoothModeSwitchesOffWhenNoDeviceIsNear() {
		prefs.setBluetoothIntelModeSwitch(true);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		bt.enable();
		startService();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		prefs.setBluetoothMonitorStartTime(System.currentTimeMillis() - 31 * 60 * 1000L);
		batteryTick();
		assertTrue(bt.isDiscovering());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bt.isEnabled());
	}

	/**
	 * A default SignalStrength counts as weak. With the strong signal last seen six minutes ago,
	 * the tick turns airplane mode on.
	 */
	@Test
	public void weakSignalModeTurnsAirplaneModeOn() {
		prefs.setPhoneLowModeSwitch(true);
		startService();
		// the signal was last strong six minutes ago and is weak now
		prefs.setPhoneSignalHighStartTime(System.currentTimeMillis() - 6 * 60 * 1000L);
		shadowOf(app.getSystemService(TelephonyManager.class))
				.setSignalStrength(new SignalStrength());
		shadowOf(Looper.getMainLooper()).idle();
		batteryTick();
		assertEquals(1, Settings.System.getInt(cr, "airplane_mode_on", -1));
	}

	/**
	 * Returns the resource id the drawable was created from, so icons are compared by id, not by
	 * pixels.
	 */
	private static int imageOf(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Rotation and haptic feedback start at 0 so that their buttons show as 1. Buttons 1 to 12 are
	 * pressed in order, and button 12 leaves the screen.
	 */
	@Test
	public void shortcutScreenButtonsToggleTheirSettings() {
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
		Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		ShortcutWidgetMoreActivity a = Robolectric.buildActivity(ShortcutWidgetMoreActivity.class).setup().get();
		assertEquals(R.drawable.wifi_on, imageOf(a.getWindow().getDecorView(), R.id.icon_1));
		a.findViewById(R.id.layout_btn1).performClick();
		assertFalse(wifi().isWifiEnabled());
		assertEquals(R.drawable.wifi_off, imageOf(a.getWindow().getDecorView(), R.id.icon_1));
		a.findViewById(R.id.layout_btn3).performClick(); // 200 -> 255
		assertEquals(255, brightness(cr));
		a.findViewById(R.id.layout_btn3).performClick(); // -> auto
		assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		AudioManager audio = app.getSystemService(AudioManager.class);
		Set<Integer> ringers = new HashSet<Integer>();
		// Five presses go through silent, three volumes and vibrate. Volume steps all share
		// RINGER_MODE_NORMAL, so only three distinct ringer modes are seen.
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.layout_btn4).performClick();
			ringers.add(audio.getRingerMode());
		}
		assertEquals(3, ringers.size()); // silent, three volumes, vibrate
		a.findViewById(R.id.layout_btn5).performClick();
		assertEquals("android.settings.SYNC_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.layout_btn6).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.layout_btn7).performClick();
		assertEquals(1, Settings.System.getInt(cr, "airplane_mode_on", -1));
		// Bluetooth's starting state is read rather than set, so the check is only that the button
		// flips it.
		boolean bt = BluetoothAdapter.getDefaultAdapter().isEnabled();
		a.findViewById(R.id.layout_btn8).performClick();
		assertEquals(!bt, BluetoothAdapter.getDefaultAdapter().isEnabled());
		a.findViewById(R.id.layout_btn9).performClick();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		a.findViewById(R.id.layout_btn10).performClick();
		assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
		a.findViewById(R.id.layout_btn11).performClick();
		assertEquals(1, Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
		// the icons follow the device while the screen is open
		wifi().setWifiEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wifi_on, imageOf(a.getWindow().getDecorView(), R.id.icon_1));
		a.findViewById(R.id.layout_btn12).performClick();
		assertEquals(BatteryTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** The launcher's part: an update for a provider reaches every widget of that provider. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Slot 0 is Wi-Fi, slot 2 brightness, slot 3 ringer and slot 4 the more screen. The view is
	 * fetched again after each click because an update can replace it.
	 */
	@Test
	@Config(shadows = WidgetHost.class)
	public void shortcutWidgetSlotsToggleAndRefresh() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(ShortcutWidget.class, R.layout.shortcut_widget);
		View v = widgets.getViewFor(id);
		assertEquals("Wi-Fi", ((TextView) v.findViewById(R.id.shortcut_txt_0)).getText().toString());
		assertEquals(R.drawable.wifi_on, imageOf(v, R.id.shortcut_img_0));

		v.findViewById(R.id.shortcut_linear_0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi().isWifiEnabled());
		assertEquals(R.drawable.wifi_off, imageOf(widgets.getViewFor(id), R.id.shortcut_img_0));

		widgets.getViewFor(id).findViewById(R.id.shortcut_linear_2).performClick(); // 200 -> 255
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(255, brightness(cr));
		// The brightness slot also starts ScreenSplashActivity and passes the new level, 255, in
		// BRIGHTNESS.
		Intent splash = nextActivity(ScreenSplashActivity.class.getName(), null);
		assertEquals(255, splash.getIntExtra("BRIGHTNESS", 0));

		widgets.getViewFor(id).findViewById(R.id.shortcut_linear_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE,
				app.getSystemService(AudioManager.class).getRingerMode());
		assertEquals("Vibrate", ((TextView) widgets.getViewFor(id).findViewById(R.id.shortcut_txt_3)).getText().toString());

		widgets.getViewFor(id).findViewById(R.id.shortcut_linear_4).performClick();
		assertNotNull(nextActivity(ShortcutWidgetMoreActivity.class.getName(), null));
	}

	/** The next activity the app started outside any screen (widgets, services), skipping earlier ones. */
	private Intent nextActivity(String className, String action) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null
				&& !(className.equals(next.getComponent() == null ? null : next.getComponent().getClassName())
						&& (action == null || action.equals(next.getAction())))) {
		}
		return next;
	}

	/**
	 * Same draining as nextActivity for started services, except that every queued intent is
	 * expected to carry a component.
	 */
	private Intent nextService(Class<?> service) {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null
				&& !service.getName().equals(next.getComponent().getClassName())) {
		}
		return next;
	}

	/**
	 * The stored level is 15 and the time left is 135. 135 minutes is 2 h 15 min, shown as the
	 * digits 2, 1 and 5. Creating the widget only queues a BatteryOptService update, so the test
	 * builds and starts that service itself.
	 */
	@Test
	@Config(shadows = WidgetHost.class)
	public void batteryWidgetShowsLevelTimeAndModeAndItsButtonsWork() {
		prefs.setBatteryLevel(15);
		prefs.setBatteryAvailableTime(135f);
		prefs.setCurrentSavingMode("Timer mode");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(BatteryOptWidget.class, R.layout.battery_opt_widget);
		Intent update = nextService(BatteryOptService.class);
		assertEquals("battery_opt_service_type_update", update.getStringExtra("battery_opt_service_type"));
		Robolectric.buildService(BatteryOptService.class, update).create().startCommand(0, 1);
		// The tick carries 60%, yet the widget shows 15%, the stored level.
		batteryTick(); // on battery: the time left and the mode show
		View v = widgets.getViewFor(id);
		assertEquals("15%", ((TextView) v.findViewById(R.id.battery_percent)).getText().toString());
		// the red bar, scaled to 15% of its 74 dp
		Drawable bar = ((ImageView) v.findViewById(R.id.battery_vertical_volume)).getDrawable();
		// The bar's width is 74 dp scaled by the level. At density 1 that is 74 × 0.15 = 11.1,
		// rounded to 11 px, and the delta of 1 absorbs the rounding.
		assertEquals(Math.round(74 * app.getResources().getDisplayMetrics().density * 15 / 100f), bar.getIntrinsicWidth(), 1);
		assertEquals("Timer mode", ((TextView) v.findViewById(R.id.current_mode)).getText().toString());
		assertEquals(R.drawable.widget_high_digit_2, imageOf(v, R.id.hour_single_digit));
		assertEquals(R.drawable.widget_high_digit_1, imageOf(v, R.id.min_tens_digit));
		assertEquals(R.drawable.widget_high_digit_5, imageOf(v, R.id.min_single_digit));

		// a mode change redraws it
		prefs.setCurrentSavingMode("Super mode");
		app.sendBroadcast(new Intent("action_change_mode"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Super mode", ((TextView) widgets.getViewFor(id).findViewById(R.id.current_mode)).getText().toString());

		widgets.getViewFor(id).findViewById(R.id.change_mode_layout).performClick();
		assertNotNull(nextActivity(BatteryTabActivity.class.getName(), "go_saving_mode"));
		widgets.getViewFor(id).findViewById(R.id.battery_framelayout).performClick();
		assertNotNull(nextActivity(BatteryTabActivity.class.getName(), "CLICK_OPT_BATTERY"));
		// The clean button only queues a service intent, so the service is run by hand with the
		// clear type. Either toast is accepted because the outcome depends on what is running.
		widgets.getViewFor(id).findViewById(R.id.onekey_button).performClick();
		Intent clean = nextService(BatteryOptService.class);
		assertEquals("battery_opt_service_type_clear", clean.getStringExtra("battery_opt_service_type"));
		Robolectric.buildService(BatteryOptService.class, clean).create().startCommand(0, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Memory is already clean")
				|| ShadowToast.getTextOfLatestToast().toString().endsWith("apps closed"));
	}
	/**
	 * ENABLED registers an observer on the brightness setting and DISABLED removes it. setUp
	 * cleared the static field, so only this test's observer can be counted.
	 */
	@Test
	@Config(shadows = WidgetHost.class)
	public void lastShortcutWidgetRemovedStopsWatchingSettings() {
		Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(ShortcutWidget.class, R.layout.shortcut_widget);
		app.sendBroadcast(new Intent(app, ShortcutWidget.class)
				.setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(cr).getContentObservers(brightnessUri).isEmpty());
		app.sendBroadcast(new Intent(app, ShortcutWidget.class)
				.setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(cr).getContentObservers(brightnessUri).isEmpty());
	}

	/**
	 * Counts the receivers of the given class that are currently registered on the application.
	 */
	private int registered(Class<?> receiver) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.isInstance(w.broadcastReceiver)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Pause, resume, pause ends with no ShortcutStateReceiver, so a resume does not leave an extra
	 * one behind. The service holds one BatteryOptReceiver while started and none after destroy.
	 */
	@Test
	public void trialScreenAndServiceLetGoOfTheirReceivers() {
		ActivityController<ShortcutWidgetMoreActivity> c = Robolectric.buildActivity(ShortcutWidgetMoreActivity.class).setup();
		assertEquals(1, registered(ShortcutStateReceiver.class));
		c.pause().resume().pause();
		assertEquals(0, registered(ShortcutStateReceiver.class));

		ServiceController<BatteryOptService> svc =
				Robolectric.buildService(BatteryOptService.class).create().startCommand(0, 1);
		assertEquals(1, registered(BatteryOptReceiver.class));
		svc.destroy();
		assertEquals(0, registered(BatteryOptReceiver.class));
	}

	/**
	 * A, B and C sit at rows 3, 4 and 5, and the third slot points at C on row 5. Deleting A moves
	 * C to row 4, and the stored position must follow it so that the slot still names C.
	 */
	@Test
	public void deleteAboveTheThirdSlotKeepsItOnItsMode() {
		// C is on the third slot while the super mode is current
		prefs.setCustomUserModeList("A|B|C");
		prefs.setCustomUserModeSelectedIndex(0);
		prefs.setThirdModePosition(5);
		prefs.setThirdModeName("C");
		ActivityController<SavingModeListActivity> c = Robolectric.buildActivity(SavingModeListActivity.class).setup();
		SavingModeListActivity list = c.get();
		row(list.getListView(), 3).findViewById(R.id.delete_item).performClick();
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		c.pause();
		assertEquals("C", list.modeList.get(prefs.getThirdModePosition()));
		assertEquals("C", prefs.getThirdModeName(""));
	}

	/** The launcher's part for a partial update: the new views are applied over the shown ones. */
	@Implements(AppWidgetManager.class)
	public static class PartialWidgetHost extends WidgetHost {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			for (int id : appWidgetIds) {
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}
		}
	}

	/**
	 * With views recreated on every full update, a full update from the data slot would rebuild
	 * the whole widget. The data icon must change while slot 0 still shows Wi-Fi and still toggles
	 * it.
	 */
	@Test
	@Config(shadows = PartialWidgetHost.class)
	public void shortcutWidgetDataSlotKeepsTheOtherSlots() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// A full update replaces all the widget's views, as a launcher that redraws it shows.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(ShortcutWidget.class, R.layout.shortcut_widget);
		int dataIcon = imageOf(widgets.getViewFor(id), R.id.shortcut_img_1);
		widgets.getViewFor(id).findViewById(R.id.shortcut_linear_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View v = widgets.getViewFor(id);
		assertTrue(dataIcon != imageOf(v, R.id.shortcut_img_1));
		assertEquals("Wi-Fi", ((TextView) v.findViewById(R.id.shortcut_txt_0)).getText().toString());
		v.findViewById(R.id.shortcut_linear_0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi().isWifiEnabled());
	}
}
