/*
 * Robolectric tests of crash files, their zipped upload, the daily-active ping sent on boot, and
 * the battery notifications. Each test starts the trial and a fresh StandInServer in setUp, stops
 * it in tearDown, and treats the requests that server records as the app's output. Helpers
 * simulate Wi-Fi state through the shadow ConnectivityManager, a crash through an uncaught
 * exception on a new thread, and a boot through the boot broadcast. Uploads run on a background
 * thread, so the helpers poll with Thread.sleep as well as idling the looper.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;

import com.drarivik.kbatterydoctor.service.KBatteryDoctorService;
import com.drarivik.kbatterydoctor.standin.StandInServer;
import com.drarivik.kbatterydoctor.util.CrashReporter;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Part E: crash reports, the statistics pings and the battery notifications. */
@RunWith(RobolectricTestRunner.class)
public class EReportTest {
	private Application app;
	/**
	 * JUnit builds a new instance per test, so each test gets its own server and request log.
	 */
	private final StandInServer server = new StandInServer();
	/**
	 * Crash files are looked for in a "kbatterydoctor" folder under external storage.
	 */
	private final File crashDir = new File(Environment.getExternalStorageDirectory(), "kbatterydoctor");

	@Before
	public void setUp() throws Exception {
		TestSupport.startTrial();
		app = RuntimeEnvironment.getApplication();
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are state, type, subtype 0, available, and connected, so a disconnected
		// Wi-Fi network still counts as available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** An app thread dies of an exception nobody catches. */
	private void crash(String message) throws Exception {
		// The exception escapes run(), so it reaches the uncaught-exception handler; join()
		// returns only after the thread has ended and that handler has run.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join();
	}

	/** The device has booted: the boot broadcast is delivered. */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle(100);
	}

	private String[] crashFiles() {
		// Only names starting with "crash_" count. list() gives null when the folder does not
		// exist yet, which is returned as an empty array. Sorting by name gives the order the
		// cleanup test compares.
		String[] names = crashDir.list((dir, name) -> name.startsWith("crash_"));
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	private int uploads() {
		int n = 0;
		for (StandInServer.Request r : server.getRequests()) {
			n += "/debug/upload".equals(r.path) ? 1 : 0;
		}
		return n;
	}

	/** Lets the upload thread run; returns the number of uploads then received. */
	private int uploadNow(int expected) throws Exception {
		// Returns the running total, not the number added. For example, uploadNow(0) with nothing
		// sent skips both loops and sleeps 500 ms. After a real upload it waits up to 5 s for the
		// request and up to 5 s more for the sent files to be deleted.
		int before = uploads();
		CrashReporter.uploadPendingCrashes(app);
		for (int i = 0; i < 100 && uploads() < expected; i++) {
			Thread.sleep(50);
		}
		// After an upload the thread deletes the sent files; otherwise give it time to decide.
		for (int i = 0; i < 100 && uploads() > before && crashFiles().length > 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(uploads() > before ? 0 : 500);
		return uploads();
	}

	@Test
	public void crashIsWrittenThenUploadedOnWifiWhenTheServiceStarts() throws Exception {
		wifi(true);
		// The first start of this version only remembers the version.
		Robolectric.buildService(KBatteryDoctorService.class).create();
		crash("boom in a worker");
		String[] files = crashFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(new File(crashDir, files[0]).toPath()), "UTF-8");
		assertTrue(text.contains("boom in a worker"));
		assertTrue(text.contains("sdk="));

		// The next start of the service uploads it.
		Robolectric.buildService(KBatteryDoctorService.class).create();
		StandInServer.Request upload = server.awaitRequest("report.example", "/debug/upload", 10000);
		assertNotNull(upload);
		// The "mosec_crash" part holds a zip whose first entry is named after the crash file.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.part("mosec_crash")));
		assertEquals(files[0], new File(zip.getNextEntry().getName()).getName());
		// Files are deleted after the upload on another thread, so this polls for up to 2.5 s.
		for (int i = 0; i < 50 && crashFiles().length > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, crashFiles().length);
	}

	/** The host can't move the wall clock the upload limits read: the last upload is set back instead. */
	private void lastUploadAgo(long hours) {
		// The time is set back in milliseconds; for example, 2 hours is 7,200,000 ms before now.
		PreferenceStore.getInstance(app).setLastBugFeedTime(new Date().getTime() - hours * 3600000L);
	}

	@Test
	public void crashUploadLimits() throws Exception {
		wifi(true);
		CrashReporter.uploadPendingCrashes(app);
		crash("first");
		// Not on Wi-Fi: nothing is sent.
		wifi(false);
		assertEquals(0, uploadNow(0));
		wifi(true);
		assertEquals(1, uploadNow(1));
		// At most one upload in 2 hours, and after three, one a day.
		crash("second");
		lastUploadAgo(1);
		// One hour after the first upload is too soon, so the total stays 1; two hours allows the
		// second.
		assertEquals(1, uploadNow(1));
		lastUploadAgo(2);
		assertEquals(2, uploadNow(2));
		crash("third");
		lastUploadAgo(2);
		assertEquals(3, uploadNow(3));
		crash("fourth");
		lastUploadAgo(23);
		// After three uploads, 23 hours is not enough and 24 hours is. The stored count then drops
		// back to 1, as the last line checks.
		assertEquals(3, uploadNow(3));
		lastUploadAgo(24);
		assertEquals(4, uploadNow(4));
		assertEquals(1, PreferenceStore.getInstance(app).getLastBugFeedCount());
	}

	@Test
	public void crashCleanupKeepsTheNewest() throws Exception {
		// Crash files are named by the second.
		for (int i = 1; i <= 4; i++) {
			crash("crash " + i);
			// Names carry the second, so waiting 1050 ms gives each crash a distinct, time-ordered
			// name.
			Thread.sleep(1050);
		}
		String[] before = crashFiles();
		assertEquals(4, before.length);
		// A new crash first clears all but the three newest.
		crash("crash 5");
		String[] after = crashFiles();
		assertEquals(4, after.length);
		// The oldest file, before[0], is gone; the three newest stay and the new crash file sorts
		// after them, making four again.
		assertEquals(Arrays.asList(before[1], before[2], before[3]), Arrays.asList(after).subList(0, 3));
	}

	@Test
	public void dailyActivePingOncePerDayWithItsFields() throws Exception {
		// Offline at the first boot: nothing is sent, and the "new user" flag is kept for later.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi(false);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		// With no active network, neither Wi-Fi nor mobile can carry the ping.
		shadowOf(cm).setActiveNetworkInfo(null);
		boot();
		TestSupport.idle(300);
		assertEquals(0, server.getRequests().size());

		wifi(true);
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		boot();
		StandInServer.Request ping = server.awaitRequest("report.example", "/sj/data.gif", 10000);
		assertNotNull(ping);
		assertEquals("REPORT_ACTIVE", ping.param("click"));
		assertEquals("1", ping.param("newer"));
		assertEquals("kbd_main", ping.param("actionname"));
		// Today's date is formatted in the default time zone, so the expectation assumes the clock
		// does not pass midnight during the test.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), ping.param("intime"));
		assertEquals("32", ping.param("intype"));
		assertTrue(ping.param("pid").endsWith(PreferenceStore.getInstance(app).getKbdUuid()));
		for (String field : new String[] { "kbdver", "mode", "andver", "channel", "display" }) {
			assertNotNull(field, ping.param(field));
		}

		// Later the same day: no second ping. The next day: one more, no longer new.
		boot();
		TestSupport.idle(500);
		// The server counts every request, so one means the second boot on the same day sent
		// nothing.
		assertEquals(1, server.getRequests().size());
		// A day later: the last ping was yesterday.
		PreferenceStore.getInstance(app).setReportActiveTime(new Date().getTime() - 86400000L);
		boot();
		for (int i = 0; i < 100 && server.getRequests().size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, server.getRequests().size());
		assertEquals("0", server.getRequests().get(1).param("newer"));
	}

	@Test
	public void batteryNotificationsAndTheirTapReport() throws Exception {
		Robolectric.buildService(KBatteryDoctorService.class).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 30 out of scale 100, discharging and unplugged: 30%.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 30);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
		app.sendBroadcast(battery);
		TestSupport.idle(300);

		// The low-battery notice names the level once, with one percent sign.
		Notification low = shadowOf(nm).getNotification(2);
		assertNotNull(low);
		assertEquals("Battery low: 30%", low.tickerText.toString());
		// The ongoing status notice shows the level in its icon.
		Notification status = shadowOf(nm).getNotification(1);
		assertNotNull(status);
		assertEquals(30, status.iconLevel);

		// Tapping it opens the main screen, which reports the tap as a click event.
		Intent tap = shadowOf(status.contentIntent).getSavedIntent();
		Robolectric.buildActivity(BatteryTabActivity.class, tap).setup();
		StandInServer.Request click = null;
		for (int i = 0; i < 100 && click == null; i++) {
			for (StandInServer.Request r : server.getRequests()) {
				if ("CLICK_NOTIF".equals(r.param("click"))) {
					click = r;
				}
			}
			TestSupport.idle(50);
		}
		assertNotNull(click);
		assertEquals("report.example", click.host);
		// The click event carries no "newer" field, unlike the daily-active ping.
		assertNull(click.param("newer"));
	}
}
