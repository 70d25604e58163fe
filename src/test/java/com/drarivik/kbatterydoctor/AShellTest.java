/*
 * Drives the main tabbed screen under Robolectric at a fixed 360x640 dp size and checks what a
 * user sees: tab switching and its indicator, the mode profiles written on first start and moved
 * on upgrade, the licence gate, the options menu (share, update, settings, about, exit) and the
 * charging screen-saver drawer. Each test sets up a trial through TestSupport, builds
 * BatteryTabActivity, then drives it with clicks, broadcasts and looper idling, while polling
 * helpers wait for work on background threads. DeviceDialogs routes showDialog to the framework so
 * AlertDialog buttons exist when pressed, and ProcessEnd records the application's process end
 * instead of ending the JVM. Update tests start a server object, set the version it offers and
 * stop it in a finally block.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.service.BatteryOptService;
import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.service.PowerUsageRankService;
import com.drarivik.kbatterydoctor.standin.StandInServer;
import com.drarivik.kbatterydoctor.tools.ToolsActivity;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The main screen (BatteryTabActivity): tabs, menu, update, screen-saver drawer, first start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = AShellTest.DeviceDialogs.class)
public class AShellTest {
	/**
	 * The host's showDialog as on a device: Robolectric's shadow prepares a managed dialog before the dialog
	 * has made its views (AlertDialog buttons are null then); the framework's own showDialog creates it first.
	 */
	@Implements(ActivityGroup.class)
	public static class DeviceDialogs extends ShadowActivityGroup {
		/**
		 * The real activity behind this shadow; reflector calls on it reach framework code, not
		 * the shadow chain.
		 */
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The direct call skips ShadowActivity's showDialog, so the framework creates the
			// dialog and its views before preparing it; tests that press getButton right after
			// showDialog rely on this.
			return reflector(FrameworkActivity.class, activity).showDialog(id, args);
		}
	}

	@ForType(Activity.class)
	interface FrameworkActivity {
		@Direct
		boolean showDialog(int id, Bundle args);
	}

	/**
	 * Shared by every helper for system services, resources and default preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Enters through the trial and opens the main screen as the notification does (no SPLASH extra). */
	private BatteryTabActivity openMain() {
		// The trial must exist before the activity is built; without it onCreate finishes and
		// sends to the licence screen, as the licence test shows.
		TestSupport.startTrial();
		// setup() runs create, start, resume and visible; the intent carries no extras.
		BatteryTabActivity main = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent(app, BatteryTabActivity.class)).setup().get();
		// Waiting here keeps the start's background check from overlapping a later menu check.
		waitForUpdateCheck(main);
		return main;
	}

	/** The start's silent update check runs on its own thread; the menu check waits for it. */
	private static void waitForUpdateCheck(BatteryTabActivity main) {
		// A 20-second wall-clock cap; if the flag is still set when it expires, the assert below
		// fails instead of the test hanging.
		long end = System.currentTimeMillis() + 20000;
		while (main.updateInProgress && System.currentTimeMillis() < end) {
			// Idling in 50 ms steps lets the main looper run whatever the background check posts
			// back while waiting.
			TestSupport.idle(50);
		}
		// One last idle drains posts queued just as the flag cleared.
		TestSupport.idle(0);
		assertFalse(main.updateInProgress);
	}

	/**
	 * Polls until the latest dialog is a different one from old and is showing, or 20 seconds
	 * pass, then returns the latest dialog either way; passing the current latest dialog means
	 * wait for the next.
	 */
	private static Dialog waitForDialog(Dialog old) {
		long end = System.currentTimeMillis() + 20000;
		while ((ShadowDialog.getLatestDialog() == old || !ShadowDialog.getLatestDialog().isShowing())
				&& System.currentTimeMillis() < end) {
			TestSupport.idle(50);
		}
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads android.R.id.message, the message view of AlertDialog and ProgressDialog layouts; the
	 * dialog must already have built its views.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Wi-Fi connected or every network down. */
	private void setNetwork(boolean connected) {
		// Every type the manager reports is first set disconnected so no connected entry survives;
		// only then is Wi-Fi added when connected is true.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		if (connected) {
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
			// Both the per-type entry and the active network are set, so checks by type and by
			// active network agree.
			shadowOf(cm).setActiveNetworkInfo(wifi);
		} else {
			// With no active network, getActiveNetworkInfo returns null to the app.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** Lets the given time pass on the app's clock (animations, delayed posts). */
	private static void pass(long millis) {
		// Advances the main looper's clock and runs everything due within that span, without real
		// waiting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	@Test
	public void eachTabShowsItsScreenAndMovesTheIndicator() {
		// the host runs the power-usage tab's service and hands its binder over
		PowerUsageRankService rank = Robolectric.buildService(PowerUsageRankService.class).create().get();
		// Binds to the power-usage service's component receive the binder of the service built
		// above, so the power-usage tab can bind without a running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerUsageRankService.class),
				rank.onBind(new Intent()));
		BatteryTabActivity main = openMain();
		// tabs and screens share one order: index i is tab i and the screen it must show.
		int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };
		Class<?>[] screens = { BatteryStatusActivity.class, BatteryChargingActivity.class, SavingModeActivity.class,
				com.drarivik.kbatterydoctor.powermanager.PowerUsageSummaryListActivity.class, ToolsActivity.class };
		// Expected label colours come from resources, so the asserts follow the app's own colour
		// values.
		int pressed = app.getResources().getColor(R.color.tab_pressed_font_color);
		int normal = app.getResources().getColor(R.color.tab_normal_font_color);
		// Walks from last tab to first so every click changes tab: the start tab is 0, the first
		// click goes to 4 with previous 0, the last to 0 with previous 1, so the old tab's colours
		// are always checked.
		for (int i = tabs.length - 1; i >= 0; i--) {
			int previous = main.getTabHost().getCurrentTab();
			main.findViewById(tabs[i]).performClick();
			// 300 ms lets the tab switch and its posted work finish before asserting.
			TestSupport.idle(300);
			assertEquals(i, main.getTabHost().getCurrentTab());
			Activity shown = main.getLocalActivityManager().getCurrentActivity();
			assertTrue(screens[i].isInstance(shown));
			assertEquals(main, shown.getParent());
			// The indicator's index field counts from 1, so tab i must leave it at i + 1.
			assertEquals(i + 1, (int) (Integer) ReflectionHelpers.getField(main.tabLayout, "index"));
			LinearLayout tab = (LinearLayout) main.findViewById(tabs[i]);
			// Child 1 of each tab layout is the label, child 0 the icon.
			assertEquals(pressed, ((TextView) tab.getChildAt(1)).getCurrentTextColor());
			// Icons are compared by the resource id their drawable was made from, against the
			// activity's pressed and normal icon arrays indexed by tab.
			assertEquals(main.pressedTabIcons[i],
					shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
			// tabLayout's children are in tab order, so the previous index finds the tab that was
			// left.
			LinearLayout old = (LinearLayout) main.tabLayout.getChildAt(previous);
			assertEquals(normal, ((TextView) old.getChildAt(1)).getCurrentTextColor());
			assertEquals(main.normalTabIcons[previous],
					shadowOf(((ImageView) old.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
		// the charging tab shows its tip until it is tapped away
		main.findViewById(R.id.tab2).performClick();
		// The loop ended on tab 0, so this click is the first visit to the charging tab and its
		// tip shows.
		assertEquals(View.VISIBLE, main.tipView.getVisibility());
		// Tapping the tip dismisses it; leaving and returning then shows it stays gone.
		main.tipView.performClick();
		main.findViewById(R.id.tab1).performClick();
		main.findViewById(R.id.tab2).performClick();
		assertEquals(View.GONE, main.tipView.getVisibility());
	}

	@Test
	public void firstStartWritesTheDefaultModeProfiles() {
		// Phone settings set before the first start: profiles 0 and 1 must ignore them, profile 2
		// must copy them.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		openMain();
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
		// Profiles 0 and 1 get the same fixed values regardless of the phone: brightness 28,
		// timeout 15000 ms, wifi_setting 2, bluetooth and sync off.
		for (int profile = 0; profile <= 1; profile++) {
			assertEquals(0, prefs.getInt("screen_brightness_mode_" + profile, -1));
			assertEquals(28, prefs.getInt("screen_brightness_" + profile, -1));
			assertEquals(15000, prefs.getInt("screen_off_timeout_" + profile, -1));
			assertEquals(2, prefs.getInt("wifi_setting_" + profile, -1));
			assertFalse(prefs.getBoolean("bluetooth_setting_" + profile, true));
			assertFalse(prefs.getBoolean("master_sync_auto_matically_" + profile, true));
		}
		// profile 2 is the phone's own settings
		assertEquals(150, prefs.getInt("screen_brightness_2", -1));
		// The -1 default fails the assert if profile 2 was never written.
		assertEquals(60000, prefs.getInt("screen_off_timeout_2", -1));
		// the next start leaves the profiles alone
		prefs.edit().putInt("screen_brightness_0", 99).commit();
		// A second start on the same preferences must keep the edited 99, so profile writing
		// happens only on first start.
		Robolectric.buildActivity(BatteryTabActivity.class, new Intent(app, BatteryTabActivity.class)).setup();
		assertEquals(99, prefs.getInt("screen_brightness_0", -1));
	}

	@Test
	public void upgradeKeepsEachChosenModeOnItsOwnProfile() {
		// Preferences are written after the trial starts and before the activity is built, so
		// onCreate sees the older release's settings.
		TestSupport.startTrial();
		// the settings an older release left: profiles 0 (super), 1 (normal), 3 (default), 4 (a custom mode)
		android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
		// Both install flags false send the start down the upgrade path; brightness 10, 20, 30 and
		// 40 tag profiles 0, 1, 3 and 4 so the test can trace where each one moves.
		prefs.edit().putBoolean("isFirstInstall", false).putBoolean("isThirdOverrideInstall", false)
				.putInt("screen_brightness_0", 10).putInt("screen_brightness_1", 20).putInt("screen_brightness_3", 30)
				.putInt("screen_brightness_4", 40).putString("custom_user_mode_list", "Mine")
				.putInt("custom_user_mode_selected_index", 0).putInt("low_mode_position", 1).commit();
		// Building the activity runs the migration.
		Robolectric.buildActivity(BatteryTabActivity.class, new Intent(app, BatteryTabActivity.class)).setup();
		// Three placeholders put list entry j at names[j + 3], the same number as its profile, so
		// "Mine" at names[6] is the list's fourth entry and profile 6.
		String[] names = ("-|-|-|" + prefs.getString("custom_user_mode_list", "")).split("\\|");
		// The selected index was 0, the super profile; afterwards it must point at the profile
		// still holding brightness 10 and named as the super mode.
		int current = prefs.getInt("custom_user_mode_selected_index", -1);
		assertEquals(10, prefs.getInt("screen_brightness_" + current, -1));
		assertEquals(app.getString(R.string.origin_super_mode), names[current]);
		// The preference store must report the same name as the current saving mode.
		assertEquals(names[current], PreferenceStore.getInstance(app).getCurrentSavingMode(null));
		// low_mode_position was 1, the normal profile; it must now point at the profile holding
		// brightness 20.
		int low = prefs.getInt("low_mode_position", -1);
		assertEquals(20, prefs.getInt("screen_brightness_" + low, -1));
		assertEquals(app.getString(R.string.origin_normal_mode), names[low]);
		// The default profile moved from 3 to 5 (brightness 30) and the custom mode from 4 to 6
		// (brightness 40).
		assertEquals(30, prefs.getInt("screen_brightness_5", -1));
		assertEquals("Mine", names[6]);
		assertEquals(40, prefs.getInt("screen_brightness_6", -1));
	}

	@Test
	public void withoutTrialOrLicenceTheMainScreenSendsToTheLicenceScreen() {
		// Sets up the host without starting a trial, so neither trial nor licence exists.
		TestSupport.host();
		BatteryTabActivity main = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent(app, BatteryTabActivity.class)).setup().get();
		// The screen finishes at once and its only started activity is the licence screen.
		assertTrue(main.isFinishing());
		assertEquals(LicStatusActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// a stored serial the licence server refuses does not open it either
		PreferenceStore store = PreferenceStore.getInstance(app);
		// A stored serial with a valid-looking status is not enough; the screen still finishes.
		store.setVerSn("abcd-1234");
		store.setRunningStatus("retail_valid");
		main = Robolectric.buildActivity(BatteryTabActivity.class, new Intent(app, BatteryTabActivity.class)).setup()
				.get();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuShareOpensGmailComposeWithTheShareText() {
		// Registering a package under Gmail's name gives the share list exactly one row.
		PackageInfo gmail = new PackageInfo();
		gmail.packageName = "com.google.android.gm";
		shadowOf(app.getPackageManager()).installPackage(gmail);
		// The compose component is not registered yet; it is added after the failure case.
		ComponentName compose = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		BatteryTabActivity main = openMain();
		// clickMenuItem returns true only when a menu item with that id was found and handled.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_shared));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		// The row list is read from AlertDialog's private mAlert.mView fields, the custom view the
		// dialog was given.
		ListView rows = (ListView) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mAlert"), "mView");
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Gmail", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
		// Gmail present but without its compose screen: the toast says it can't be found
		shadowOf(app).checkActivities(true);
		// A click on row 0 with no view, as the list would deliver it.
		rows.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.cannot_find_gmail_client), ShadowToast.getTextOfLatestToast());
		// with its compose screen: Gmail opens with the share subject and text
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose,
				new android.content.IntentFilter(Intent.ACTION_SEND));
		// Reopens dialog 7 so the same list is showing again; rows is reused, which relies on the
		// managed dialog keeping its views.
		main.showDialog(7);
		rows.performItemClick(null, 0, 0);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(compose, sent.getComponent());
		assertEquals(app.getString(R.string.share_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_message), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuUpdateWithoutNetworkOffersTheWirelessSettings() {
		BatteryTabActivity main = openMain();
		// Set after openMain, so the start's silent check has already finished with the network
		// up.
		setNetwork(false);
		shadowOf(main).clickMenuItem(R.id.menu_update);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.network_tip_message), message(dialog));
		// Negative only dismisses; nothing else is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle(0);
		assertFalse(dialog.isShowing());
		// Reshows managed dialog 3 so the same instance's positive button can be pressed.
		main.showDialog(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void menuUpdateChecksDownloadsVerifiesAndOpensTheInstaller() throws Exception {
		// Started before the activity so every check, including the silent one at start, reaches
		// it.
		StandInServer server = new StandInServer();
		server.start();
		try {
			// These bytes are compared with the downloaded file at the end.
			byte[] apk = "the new kbatterydoctor package".getBytes("UTF-8");
			BatteryTabActivity main = openMain();
			setNetwork(true);
			// no newer version: "no update needed"
			Dialog before = ShadowDialog.getLatestDialog();
			// The menu check shows a ProgressDialog with a cancel button at once, before any
			// answer.
			shadowOf(main).clickMenuItem(R.id.menu_update);
			Dialog spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner instanceof android.app.ProgressDialog);
			assertNotNull(((AlertDialog) spinner).getButton(DialogInterface.BUTTON_NEGATIVE));
			// Waits for a dialog other than the spinner, which must be gone by then.
			AlertDialog answer = (AlertDialog) waitForDialog(spinner);
			assertFalse(spinner.isShowing());
			// No newer version was set yet, so the answer says no update is needed.
			assertEquals(app.getString(R.string.update_dialog_no_need_message), message(answer));
			answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idle(0);
			// the spinner's cancel stops the check: no answer comes (the check is held while the user cancels)
			server.setLatestVersion(2, apk, "Faster charging", false, true);
			// Holding the UpdateUtils class monitor holds the background check while the cancel
			// runs, so the cancel always comes before any answer.
			synchronized (com.drarivik.kbatterydoctor.update.UpdateUtils.class) {
				shadowOf(main).clickMenuItem(R.id.menu_update);
				spinner = ShadowDialog.getLatestDialog();
				((AlertDialog) spinner).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				// The cancel dismisses the spinner, clears updateInProgress and marks the checker
				// cancelled.
				TestSupport.idle(300);
				assertFalse(spinner.isShowing());
				assertFalse(main.updateInProgress);
				assertTrue(main.updateChecker.cancelled);
			}
			// Leaving the synchronized block lets the check go on; 1.5 s gives it time to post,
			// and the spinner still being the latest dialog shows no answer appeared.
			TestSupport.idle(1500);
			assertEquals(spinner, ShadowDialog.getLatestDialog());
			// a newer version: the update dialog with the server's prompt, OK downloads it
			waitForUpdateCheck(main);
			shadowOf(main).clickMenuItem(R.id.menu_update);
			AlertDialog update = (AlertDialog) waitForDialog(ShadowDialog.getLatestDialog());
			// The message is the resource text followed by the prompt the server gave.
			assertEquals(app.getString(R.string.update_dialog_need_message) + "Faster charging", message(update));
			assertEquals(app.getString(R.string.btn_cancel),
					update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			// OK starts the download, shown as a ProgressDialog.
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idle(0);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof android.app.ProgressDialog);
			// Polls up to 20 seconds for the next started activity, which must be the installer.
			Intent installer = TestSupport.nextStarted(main, 20000);
			// The download is saved as kBatteryDoctor.apk in StorageUtil's app directory.
			File apkFile = new File(StorageUtil.getAppDir(), "kBatteryDoctor.apk");
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertEquals(apkFile.getAbsolutePath(), installer.getData().getPath());
			assertEquals("the new kbatterydoctor package", new String(java.nio.file.Files.readAllBytes(apkFile.toPath()), "UTF-8"));
			// The progress dialog closes shortly after the installer starts.
			TestSupport.idle(200);
			assertFalse(progress.isShowing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void forcedUpdateCanOnlyBeLeftByExit() throws Exception {
		StandInServer server = new StandInServer();
		server.start();
		try {
			// Same version as the optional case but with the first flag set, which the test treats
			// as a forced update.
			server.setLatestVersion(2, new byte[] { 1, 2, 3 }, "Security fix", true, true);
			// a forced update prompts even from the silent check at start
			TestSupport.startTrial();
			// The network is up before the build, so the silent check at start reaches the server.
			setNetwork(true);
			BatteryTabActivity main = Robolectric.buildActivity(BatteryTabActivity.class,
					new Intent(app, BatteryTabActivity.class)).setup().get();
			AlertDialog update = (AlertDialog) waitForDialog(ShadowDialog.getLatestDialog());
			assertEquals(app.getString(R.string.update_dialog_need_force_message) + "Security fix", message(update));
			// its other button reads "Exit" and Back can't close it
			assertEquals(app.getString(R.string.main_menu_exit),
					update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			// softUpdate false is the checker's record that this update cannot be skipped.
			assertFalse(main.updateChecker.softUpdate);
			// Back leaves it showing: the dialog cannot be cancelled.
			update.onBackPressed();
			assertTrue(update.isShowing());
			// Exit ends the process: the host stands in at System.exit and records it
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(java.security.Permission permission) {
				}

				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			String exit = null;
			try {
				// The click runs on the test thread, so the exit exception leaves performClick and
				// is caught here.
				update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				TestSupport.idle(0);
			} catch (SecurityException e) {
				exit = e.getMessage();
			} finally {
				// Always removed, so later code and tests can exit normally.
				System.setSecurityManager(null);
			}
			// The status in the message proves System.exit(0) was reached.
			assertEquals("exit 0", exit);
		} finally {
			server.stop();
		}
	}

	/** Stands in for the host's process end: records it instead of ending the test JVM. */
	@Implements(KBatteryDoctor.class)
	public static class ProcessEnd extends ShadowApplication {
		/**
		 * Set by exitProcess and read by the exit test; it is static, so it stays true once set.
		 */
		static boolean ended;

		/**
		 * Replaces KBatteryDoctor's static exitProcess so the process end is only recorded.
		 */
		@Implementation
		protected static void exitProcess() {
			ended = true;
		}
	}

	/**
	 * instrumentedPackages names the application class so Robolectric instruments it and
	 * ProcessEnd can take effect.
	 */
	@Test
	@Config(shadows = ProcessEnd.class, instrumentedPackages = "com.drarivik.kbatterydoctor.KBatteryDoctor")
	public void menuSettingsAboutAndExit() {
		BatteryTabActivity main = openMain();
		// Settings opens BatteryMaintenanceActivity.
		shadowOf(main).clickMenuItem(R.id.menu_setting);
		assertEquals(BatteryMaintenanceActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		// The about text is formatted with the version name 1.0.
		assertEquals(app.getString(R.string.about_message, "1.0"), message(about));
		// Exit: confirm -> reset, stay-awake off, status icon gone, services stopped, screen and app end
		app.startService(new Intent(app, KBatteryDoctorService.class));
		// A status notification is posted first so its removal on exit can be seen.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		com.drarivik.kbatterydoctor.util.NotificationHelper.showStatusNotification(app, 50, -1, -1, "");
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exit_message), message(exit));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		// Confirming exit sets the exit flag in the preference store.
		assertTrue(PreferenceStore.getInstance(app).isExitFlag());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// getNextStoppedService takes from a queue, so the order is checked too:
		// KBatteryDoctorService first, then BatteryOptService.
		assertEquals(KBatteryDoctorService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(BatteryOptService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The app's process end was reached and recorded.
		assertTrue(ProcessEnd.ended);
	}

	/**
	 * Down at x 40, two moves, up at x 300 with y drifting only 300 to 305: 260 px to the right,
	 * nearly level, over 90 ms of event time, sent through the activity so its touch handling sees
	 * the whole gesture.
	 */
	private static void swipeRight(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 140, 302, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 240, 304, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 300, 305, 0));
	}

	/**
	 * Scale is fixed at 100, so level equals the percent shown: 57 gives "57%".
	 */
	private static Intent battery(int plugged, int status, int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra("level", level).putExtra("scale", 100);
	}

	@Test
	public void screenSaverDrawerFollowsTheChargerAndTheUser() {
		// Starting the trial starts the app's service, checked next.
		TestSupport.startTrial();
		// the trial started the app's service; the host runs it (its receiver tells "full" from the broadcasts)
		assertEquals(KBatteryDoctorService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Building the service registers its receivers, which turn broadcasts into the full state.
		KBatteryDoctorService service = Robolectric.buildService(KBatteryDoctorService.class).create().get();
		BatteryTabActivity main = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent(app, BatteryTabActivity.class)).setup().get();
		// Manual brightness 200 is the value that must come back when the drawer closes.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		// plugging in switches to the charging tab and shows the drawer
		app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 57));
		TestSupport.idle(300);
		// Tab index 1 is the charging tab.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, main.screenSaverDrawer.getVisibility());
		assertEquals("57%", ((TextView) main.findViewById(R.id.level)).getText().toString());
		// opened: clock, date, weekday, charging remain; stay-on set, tab bar hidden, screen dimmed
		main.screenSaverDrawer.open();
		// 1100 ms of looper time lets the drawer open and its delayed updates fill the texts.
		pass(1100);
		Calendar now = Calendar.getInstance();
		assertEquals((now.get(Calendar.MONTH) + 1) + "\u6708" + now.get(Calendar.DATE) + "\u65e5",
				((TextView) main.findViewById(R.id.date)).getText().toString());
		// Each name is a string resource name, indexed by DAY_OF_WEEK - 1, so Sunday (1) is index
		// 0.
		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thurday", "Friday", "Saturday" };
		assertEquals(app.getString(app.getResources().getIdentifier(days[now.get(Calendar.DAY_OF_WEEK) - 1], "string",
				app.getPackageName())), ((TextView) main.findViewById(R.id.week)).getText().toString());
		// Hours are two digits with a colon: 9 o'clock gives "09:".
		assertEquals(String.format("%02d:", now.get(Calendar.HOUR_OF_DAY)),
				((TextView) main.findViewById(R.id.hours)).getText().toString());
		// charging_remain formatted with an empty argument and trimmed leaves only its fixed part,
		// so only that prefix is compared.
		assertTrue(((TextView) main.findViewById(R.id.charging_done)).getText().toString()
				.startsWith(app.getString(R.string.charging_remain, "").trim()));
		assertEquals(View.GONE, main.getTabHost().getVisibility());
		// 3 is BATTERY_PLUGGED_AC | BATTERY_PLUGGED_USB, keeping the screen on for either charger.
		assertEquals(3, Settings.System.getInt(app.getContentResolver(), "stay_on_while_plugged_in", 0));
		// Below 0.25 counts as dimmed.
		assertTrue(main.getWindow().getAttributes().screenBrightness < 0.25f);
		// a swipe right closes it and brings the brightness back
		swipeRight(main);
		// 2000 ms covers the closing animation.
		pass(2000);
		assertFalse(main.screenSaverDrawer.isOpened());
		assertEquals(View.VISIBLE, main.getTabHost().getVisibility());
		// The window goes back to the saved 200 / 255, about 0.78.
		assertEquals(200 / 255f, main.getWindow().getAttributes().screenBrightness, 0.01f);
		// Closing turns stay-on-while-plugged back to 0.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), "stay_on_while_plugged_in", 3));
		// Back closes it too
		main.screenSaverDrawer.open();
		// Back is sent straight to onKeyUp, the path the activity closes the drawer on.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pass(2000);
		assertFalse(main.screenSaverDrawer.isOpened());
		// unplugging hides it
		app.sendBroadcast(battery(0, BatteryManager.BATTERY_STATUS_DISCHARGING, 58));
		// The unplug broadcast reports discharging, so the drawer is hidden.
		TestSupport.idle(300);
		assertEquals(View.GONE, main.screenSaverDrawer.getVisibility());
		// plugged again at 100%: shown; full (25 minutes of top-up later, at the service's minute tick): hidden
		app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL, 100));
		TestSupport.idle(300);
		// Full but still plugged keeps the drawer shown until the top-up time passes.
		assertEquals(View.VISIBLE, main.screenSaverDrawer.getVisibility());
		// 26 minutes of top-up: the service's receiver times it with the wall clock, so its start is moved back
		Object receiver = ReflectionHelpers.getField(service, "batteryStatusReceiver");
		// The receiver measures top-up time against the wall clock, so its start is read by
		// reflection.
		long start = ReflectionHelpers.getField(receiver, "topUpStartTime");
		// Moving the start back 26 minutes puts it past the 25-minute top-up.
		ReflectionHelpers.setField(receiver, "topUpStartTime", start - 26 * 60 * 1000L);
		// The app's own change broadcast makes the receiver check the top-up time again, as its
		// minute tick would.
		app.sendBroadcast(new Intent("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED"));
		TestSupport.idle(300);
		// After the top-up the battery counts as full and the drawer is hidden.
		assertEquals(View.GONE, main.screenSaverDrawer.getVisibility());
	}
}
