/*
 * Robolectric tests that drive the app's screens end to end. Each test builds real activities with
 * ActivityController, taps preferences, grid items and buttons, lets the main looper run through
 * TestSupport.idle, then checks saved preferences, started intents, dialogs, toasts and
 * notifications. The helpers row and tap find a settings row by its preference key and click it.
 * The auto-update test installs the SignedArchives shadow and starts a server object, so the
 * check, download and install path runs against this build's own package file.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.kpref.CheckBoxPreference;
import com.drarivik.kbatterydoctor.service.UpdateApkService;
import com.drarivik.kbatterydoctor.standin.StandInServer;
import com.drarivik.kbatterydoctor.tools.ToolsActivity;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings, tools, guide, licence, brightness splash and the daily auto update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AScreensTest {
	/**
	 * The application every activity here runs in; its shadow records the activities, services and
	 * broadcasts that were started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Linear search through the adapter for the preference with this key. The test fails, naming
	 * the key, when no row matches.
	 */
	private static int row(MainSettingActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError(key);
	}

	private static void tap(MainSettingActivity settings, String key) {
		ListView list = settings.getListView();
		int position = row(settings, key);
		// getView builds the row the list would show, because performItemClick needs a view. The
		// position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Lets the work posted by the click run before the test checks results.
		TestSupport.idle(0);
	}

	@Test
	public void settingsRowsDoTheirWork() {
		// An installed package that the white list recognises, so the first open counts 1 kept
		// app.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		TestSupport.host();
		ActivityController<MainSettingActivity> controller = Robolectric.buildActivity(MainSettingActivity.class).setup();
		MainSettingActivity settings = controller.get();
		// first open: the installed listed app is kept by the memory clean
		assertEquals(app.getString(R.string.preferences_memory_clean_app_count, 1),
				settings.findPreference("memory_clean_list").getSummary().toString());
		assertEquals("1.0", settings.findPreference("preferences_checkupdate").getSummary().toString());
		// status-bar battery icon: off cancels it, on shows it
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		CheckBoxPreference icon = (CheckBoxPreference) settings.findPreference("notificationbar_show_battery_icon");
		assertTrue(icon.isChecked());
		// The first tap unchecks the row. Notification id 1 is the battery-icon notification
		// checked below.
		tap(settings, "notificationbar_show_battery_icon");
		assertFalse(PreferenceStore.getInstance(app).isShowBatteryIcon());
		assertNull(shadowOf(nm).getNotification(1));
		tap(settings, "notificationbar_show_battery_icon");
		assertTrue(icon.isChecked());
		assertNotNull(shadowOf(nm).getNotification(1));
		// charging sound row toggles its setting
		tap(settings, "changing_notification");
		assertFalse(PreferenceStore.getInstance(app).isChangingNotification());
		// the white list row opens its screen; back here the summary counts the list
		tap(settings, "memory_clean_list");
		assertEquals(CleanWhiteListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		PreferenceStore.getInstance(app).setMemoryCleanWhiteList("com.tencent.mm|com.example.a|com.example.b");
		// Pausing and resuming makes the screen recount the white list: three entries separated by
		// | give 3.
		controller.pause().resume();
		assertEquals(app.getString(R.string.preferences_memory_clean_app_count, 3),
				settings.findPreference("memory_clean_list").getSummary().toString());
		// low battery level: the summary follows the choice
		assertEquals("Notify at 30%", settings.findPreference("low_battery_notification_list").getSummary().toString());
		tap(settings, "low_battery_notification_list");
		AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 in the level list picks 20 %. performItemClick accepts the null view.
		levels.getListView().performItemClick(null, 1, 1);
		TestSupport.idle(0);
		assertEquals("20", android.preference.PreferenceManager.getDefaultSharedPreferences(app)
				.getString("low_battery_notification_list", null));
		assertEquals("Notify at 20%", settings.findPreference("low_battery_notification_list").getSummary().toString());
		// the shortcut row asks the launcher for the mode shortcut
		tap(settings, "preferences_shortcut");
		// The last broadcast sent is the install-shortcut request from the tapped row.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(ShortcutWidgetMoreActivity.class.getName(), ((Intent) shortcut
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		// the Wi-Fi auto update row
		tap(settings, "preferences_auto_update");
		assertFalse(PreferenceStore.getInstance(app).isAutoUpdate());
	}

	@Test
	public void toolsItemsRecommendationsAndLicenceText() {
		// Starting the trial makes the licence text further down show the trial's days left.
		TestSupport.startTrial();
		ActivityController<BatteryTabActivity> controller = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent().putExtra("SPLASH", "Splash")).setup();
		BatteryTabActivity main = controller.get();
		// The fifth tab hosts ToolsActivity inside the tab activity's LocalActivityManager, under
		// the id tab_setting.
		main.findViewById(R.id.tab5).performClick();
		// Lets the tab switch finish before the tools grid is looked up.
		TestSupport.idle(300);
		ToolsActivity tools = (ToolsActivity) main.getLocalActivityManager().getActivity("tab_setting");
		GridView grid = (GridView) tools.findViewById(R.id.tools_original);
		Class<?>[] opens = { MainSettingActivity.class, GuideActivity.class, BatteryMaintenanceActivity.class };
		// Grid positions 0 to 2 open these three screens in this order.
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// Check update asks the main screen to check (no network here: its network dialog)
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected and no active network is set, so the update check
		// shows the no-network dialog instead of going online.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		grid.performItemClick(null, 3, 3);
		assertEquals(app.getString(R.string.network_tip_message), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.message)).getText().toString());
		// so does the settings' Version row
		ShadowDialog.getLatestDialog().dismiss();
		MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
		tap(settings, "preferences_checkupdate");
		// The settings row starts the main screen with an update request. Handing that intent to
		// the running main screen makes it show the dialog again.
		controller.newIntent(TestSupport.started(BatteryTabActivity.class));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// a recommended app opens the browser at its download page
		GridView recommended = (GridView) tools.findViewById(R.id.tools_software_recommend);
		// Position 2 of the recommended grid opens its download page in the browser.
		recommended.performItemClick(null, 2, 2);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://download.vendor.example/apps/drive/download.php", browser.getDataString());
		// the licence text comes from LicenseManager: the trial's days left
		TestSupport.idle(500);
		TextView licence = (TextView) tools.findViewById(R.id.tools_time_content);
		// A trial that has just started shows 30 days left, because the start time is now.
		assertTrue(licence.getText().toString().startsWith(app.getString(R.string.license_trial_days_left, 30)));
		assertEquals(app.getString(R.string.tools_key_title_trial),
				((TextView) tools.findViewById(R.id.tools_time_title)).getText().toString());
		// in the trial its tap opens the licence screen without the trial button
		licence.performClick();
		Intent toLicence = shadowOf(app).getNextStartedActivity();
		assertEquals(LicStatusActivity.class.getName(), toLicence.getComponent().getClassName());
		LicStatusActivity lic = Robolectric.buildActivity(LicStatusActivity.class, toLicence).setup().get();
		// The trial button is hidden because a trial is already running.
		assertEquals(View.GONE, lic.findViewById(R.id.btn_try).getVisibility());
	}

	@Test
	public void licenceServerRefusesEverySerial() {
		TestSupport.host();
		LicStatusActivity lic = Robolectric.buildActivity(LicStatusActivity.class).setup().get();
		// OK with an empty field only shows a warning toast; no serial check runs.
		lic.findViewById(R.id.btnOK).performClick();
		assertEquals("シリアル番号を入力してください。", ShadowToast.getTextOfLatestToast());
		((EditText) lic.findViewById(R.id.edittext)).setText("ABCD-EFGH-1234");
		// The licence server refuses the entered serial, so the status becomes retail_invalid and
		// no serial is stored.
		lic.findViewById(R.id.btnOK).performClick();
		assertEquals("入力いただいたシリアルは存在していません。", ShadowToast.getTextOfLatestToast());
		assertEquals("retail_invalid", PreferenceStore.getInstance(app).getRunningStatus());
		assertEquals("", PreferenceStore.getInstance(app).getVerSn());
		// No screen opens after a refused serial.
		assertNull(shadowOf(lic).getNextStartedActivity());
	}

	@Test
	public void guidePagesDotsAndWaysIntoTheMainScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		int[] dots = { R.id.guide_dot_one, R.id.guide_dot_two, R.id.guide_dot_three, R.id.guide_dot_four,
				R.id.guide_dot_five };
		// For pages 1 to 4, the dot of the current page turns green and the dot of the previous
		// page turns black.
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page);
			TestSupport.idle(0);
			assertEquals(R.drawable.dot_green,
					shadowOf(((ImageView) guide.findViewById(dots[page])).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.dot_black,
					shadowOf(((ImageView) guide.findViewById(dots[page - 1])).getDrawable()).getCreatedFromResId());
		}
		// Start finishes the guide and opens the main screen.
		guide.findViewById(R.id.guide_start_use).performClick();
		assertEquals(BatteryTabActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// Back on the first page skips the guide the same way
		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Back on the first page does the same as the start button.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BatteryTabActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void brightnessSplashAppliesTheBrightnessAndCloses() {
		// A BRIGHTNESS of 204 out of 255 gives a window brightness of 0.8.
		ScreenSplashActivity splash = Robolectric.buildActivity(ScreenSplashActivity.class,
				new Intent(app, ScreenSplashActivity.class).putExtra("BRIGHTNESS", 204)).setup().get();
		assertEquals(0.8f, splash.getWindow().getAttributes().screenBrightness, 0.001f);
		assertFalse(splash.isFinishing());
		// After 900 ms the splash has closed itself.
		TestSupport.idle(900);
		assertTrue(splash.isFinishing());
	}

	/**
	 * The host's package manager for the update archive. Robolectric parses only the build's own package
	 * file (target/resources.ap_), so an archive with the same bytes is read from there; and it reads no
	 * signatures, so the archive carries the key the installed app is signed with, as a release does.
	 */
	@Implements(className = "android.app.ApplicationPackageManager")
	public static class SignedArchives extends ShadowApplicationPackageManager {
		/**
		 * The key that both the installed app and every parsed archive report, so comparing their
		 * signatures finds a match.
		 */
		static final Signature KEY = new Signature(new byte[] { 0x30, 0x01, 0x02, 0x03 });
		/**
		 * Resolved against the working directory the tests run in.
		 */
		static final File BUILD_PACKAGE = new File("target/resources.ap_").getAbsoluteFile();

		@Implementation
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			// Robolectric returns null for a file it cannot parse, and only then is the byte
			// comparison tried.
			PackageInfo info = super.getPackageArchiveInfo(path, flags);
			try {
				// Only a file equal byte for byte to the build package is treated as that package.
				if (info == null && new File(path).isFile() && java.util.Arrays.equals(Files.readAllBytes(new File(path).toPath()),
						Files.readAllBytes(BUILD_PACKAGE.toPath()))) {
					info = super.getPackageArchiveInfo(BUILD_PACKAGE.getPath(), flags);
				}
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			// Signatures are filled in only when the caller asks for them with GET_SIGNATURES.
			if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
				info.signatures = new Signature[] { KEY };
			}
			return info;
		}
	}

	/**
	 * Polls for the next started activity, running the looper 50 ms at a time, for up to millis of
	 * wall-clock time. Returns null if none starts in time.
	 */
	private Intent waitForStartedActivity(long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			TestSupport.idle(50);
		}
		return next;
	}

	@Test
	@Config(shadows = SignedArchives.class)
	public void dailyAutoUpdateOnWifiDownloadsAndOffersTheInstall() throws Exception {
		TestSupport.host();
		// an older release (version 0) is installed; the server has version 1, this build's package
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Version 0 installed and version 1 on the server make the server's copy the newer one.
		installed.versionCode = 0;
		// The same key that SignedArchives gives every archive, so the downloaded file's signature
		// matches the installed app's.
		installed.signatures = new Signature[] { SignedArchives.KEY };
		byte[] apk = Files.readAllBytes(SignedArchives.BUILD_PACKAGE.toPath());
		StandInServer server = new StandInServer();
		server.start();
		try {
			// The server offers version 1 with this build's bytes and the change text that the
			// dialog must show.
			server.setLatestVersion(1, apk, "Longer standby", false, true);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The auto update runs only on Wi-Fi, so Wi-Fi is marked connected.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// the daily alarm's broadcast: the check finds the update and shows the notice
			app.sendBroadcast(new Intent("com.drarivik.kbatterydoctor.receiver.ACTION_AUTO_UPDATE"));
			// The check does not finish within a single looper pass, so the test waits up to 20 s
			// for the notice.
			Intent notice = waitForStartedActivity(20000);
			assertEquals(AutoUpdateNoticeDialog.class.getName(), notice.getComponent().getClassName());
			AutoUpdateNoticeDialog dialog = Robolectric.buildActivity(AutoUpdateNoticeDialog.class, notice).setup().get();
			assertEquals(app.getString(R.string.update_dialog_need_message) + "Longer standby",
					((TextView) dialog.findViewById(R.id.message)).getText().toString());
			// OK with nothing downloaded yet: the update service downloads it
			dialog.findViewById(R.id.ok).performClick();
			assertTrue(dialog.isFinishing());
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(UpdateApkService.class.getName(), start.getComponent().getClassName());
			// The service is created by hand and started with the captured intent, because the
			// shadow only records the start request.
			UpdateApkService service = Robolectric.buildService(UpdateApkService.class, start).create().get();
			service.onStartCommand(start, 0, 1);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(app.getString(R.string.start_download), shadowOf(nm).getNotification(0).tickerText.toString());
			long end = System.currentTimeMillis() + 20000;
			// Waits up to 20 s for the service to stop itself, which it does once the download has
			// ended.
			while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
				TestSupport.idle(50);
			}
			assertTrue(shadowOf(service).isStoppedBySelf());
			Notification done = shadowOf(nm).getNotification(0);
			assertEquals(app.getString(R.string.update_result_download_success),
					done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// the download showed its progress bar in the notification
			assertEquals(R.layout.update_auto_notification, done.contentView.getLayoutId());
			// Tapping the finished notification sends the install request for the downloaded file.
			Intent install = shadowOf(done.contentIntent).getSavedIntent();
			File apkFile = new File(StorageUtil.getAppDir(), "kBatteryDoctor.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apkFile.getAbsolutePath(), install.getData().getPath());
			// The same length as the build package, so the whole file was written.
			assertEquals(apk.length, apkFile.length());
			// next day: the verified download is already here, OK opens the installer at once
			AutoUpdateNoticeDialog next = Robolectric.buildActivity(AutoUpdateNoticeDialog.class, notice).setup().get();
			next.findViewById(R.id.ok).performClick();
			Intent direct = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, direct.getAction());
			assertEquals(apkFile.getAbsolutePath(), direct.getData().getPath());
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop();
		}
	}
}
