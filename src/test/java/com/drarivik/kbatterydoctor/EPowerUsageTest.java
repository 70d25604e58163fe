/*
 * Robolectric tests of the power-usage tab. Each test publishes a process table to the shadow
 * ActivityManager and installs matching packages. It then either binds a real
 * PowerUsageRankService, binds a custom stub, or makes the service unbindable, and opens the tab
 * through BatteryTabActivity. Results are read from the ListView adapter, its rows and the empty
 * view once the progress layout hides. The processes list is the shared state: process() appends
 * to it and republishes all of it, so tests change what the next collection sees by editing the
 * list and calling process() again.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.powermanager.BatterySipper;
import com.drarivik.kbatterydoctor.powermanager.PercentageBar;
import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;
import com.drarivik.kbatterydoctor.powermanager.PowerUsageDetail;
import com.drarivik.kbatterydoctor.powermanager.PowerUsageSummaryListActivity;
import com.drarivik.kbatterydoctor.service.PowerUsageControlerStub;
import com.drarivik.kbatterydoctor.service.PowerUsageRankService;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part E: the power-usage tab. The host here lists the running processes (pids of real processes on
 * this machine, whose /proc/<pid>/stat the service reads) and runs PowerUsageRankService, handing its
 * binder to the tab as the system does for a service in its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class EPowerUsageTest {
	private Application app;
	/**
	 * Edited by index in the refresh test. setUp puts this app at index 0, so the first four
	 * entries are this app plus app01 to app03.
	 */
	private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
	/**
	 * Both setComponentNameAndServiceForBindService and declareComponentUnbindable are keyed by
	 * this name, so it must match the component the tab binds to.
	 */
	private final ComponentName rankService = new ComponentName("com.drarivik.kbatterydoctor_jp",
			PowerUsageRankService.class.getName());

	@Before
	public void setUp() {
		// Runs before every test, so processes always starts with this app's own entry.
		app = RuntimeEnvironment.getApplication();
		// This app's own process is running too; the ranking leaves it out.
		process(app.getPackageName(), android.os.Process.myUid());
	}

	/** An installed app with a running process of the same name, on this JVM's pid. */
	private void runApp(String pkg, String label, int uid) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = label;
		// The label set above is what a row shows as its title, and the uid is what the detail
		// click test branches on.
		shadowOf(app.getPackageManager()).installPackage(info);
		process(pkg, uid);
	}

	private void process(String name, int uid) {
		// The package list holds only the process name itself. The pid is the long from
		// ProcessHandle cast to int, the same for every entry.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name,
				(int) ProcessHandle.current().pid(), new String[] { name });
		p.uid = uid;
		processes.add(p);
		// The whole accumulated list is handed over each time, so clearing entries from processes
		// reaches the shadow only on the next call here.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/** Opens the power-usage tab after the trial starts; the service is the host's to run. */
	private PowerUsageSummaryListActivity openTab(boolean serviceRuns) {
		// True gives any bind to rankService the binder of a freshly created service; false makes
		// that bind fail, which the timeout test relies on.
		if (serviceRuns) {
			PowerUsageRankService service = Robolectric.buildService(PowerUsageRankService.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(rankService, service.onBind(new Intent()));
		} else {
			shadowOf(app).declareComponentUnbindable(rankService);
		}
		return openTab();
	}

	/** Opens the power-usage tab after the trial starts, with the service the host set up. */
	private PowerUsageSummaryListActivity openTab() {
		TestSupport.startTrial();
		// Called again within one test to open a second tab, each time on a freshly built
		// BatteryTabActivity.
		BatteryTabActivity tab = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent().putExtra("SPLASH", "Splash")).setup().get();
		// Clicking tab4 switches to the power-usage tab; its child activity is then fetched from
		// the LocalActivityManager under the id "tab_power_usage".
		tab.findViewById(R.id.tab4).performClick();
		return (PowerUsageSummaryListActivity) tab.getLocalActivityManager().getActivity("tab_power_usage");
	}

	/** Runs the main looper until the refresh ends (the progress layout goes away). */
	private void awaitRefresh(PowerUsageSummaryListActivity a) {
		// At most 100 rounds of 50 ms, so 5 s of looper time. If the layout is still visible then,
		// the loop simply stops and the test's own assertions fail instead of hanging.
		for (int i = 0; i < 100 && a.findViewById(R.id.Powerusage_progress_layout).getVisibility() == View.VISIBLE; i++) {
			TestSupport.idle(50);
		}
	}

	private View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on every call.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void tabRanksRunningAppsAndRefreshes() {
		// %02d pads the number, giving com.example.app01 to app12 with uids 10101 to 10112.
		for (int i = 1; i <= 12; i++) {
			runApp(String.format("com.example.app%02d", i), "App " + i, 10100 + i);
		}
		PowerUsageSummaryListActivity a = openTab(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.Powerusage_progress_layout).getVisibility());
		assertTrue(shadowOf(app).getBoundServiceConnections().size() > 0);
		awaitRefresh(a);

		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		// Twelve apps run but only ten rows appear, so the list is capped at ten.
		assertEquals(10, adapter.getCount());
		assertEquals(a.getString(R.string.after_os_boot),
				((TextView) a.findViewById(R.id.battery_stats_duration)).getText().toString());
		for (int i = 0; i < adapter.getCount(); i++) {
			BatterySipper s = (BatterySipper) adapter.getItem(i);
			assertTrue(s.name.startsWith("com.example.app"));
			if (i > 0) {
				// Each row's mValue is no larger than the one before it: descending order.
				assertTrue(((BatterySipper) adapter.getItem(i - 1)).mValue >= s.mValue);
			}
			View v = row(list, i);
			// substring(15) drops the 15-character "com.example.app". For example,
			// "com.example.app07" gives "07", which parses to 7 and is expected as "App 7".
			assertEquals("App " + Integer.parseInt(s.name.substring(15)), ((TextView) v.findViewById(R.id.title)).getText().toString());
			assertNotNull(((ImageView) v.findViewById(R.id.appIcon)).getDrawable());
			assertTrue(((ImageView) v.findViewById(R.id.appGauge)).getDrawable() instanceof PercentageBar);
			// One decimal digit before the percent sign, for example "8.3%".
			assertTrue(((TextView) v.findViewById(R.id.percent)).getText().toString().matches("\\d+\\.\\d%"));
		}

		// Refresh: nine of the apps have stopped, and collecting again lists the three left.
		processes.subList(4, processes.size()).clear();
		// subList(4, ...).clear() left this app plus app01 to app03 but did not reach the shadow.
		// Re-adding this app's entry republishes the list, and since this app is left out, three
		// rows are expected.
		process(app.getPackageName(), android.os.Process.myUid());
		// goto_battery_info starts a new collection, shown by the progress layout becoming visible
		// again.
		a.findViewById(R.id.goto_battery_info).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Powerusage_progress_layout).getVisibility());
		awaitRefresh(a);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void rowsOpenAppDetailsOrPowerUsageDetail() {
		runApp("com.example.user", "User app", 10123);
		// Uid 10123 is above 10000 and uid 1000 is not; the click loop below expects a different
		// screen for each.
		runApp("com.example.shared", "Shared system", 1000);
		PowerUsageSummaryListActivity a = openTab(true);
		awaitRefresh(a);
		ListView list = a.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Clears earlier starts so getNextStartedActivity returns exactly the one each click below
		// causes.
		shadowOf(app).clearNextStartedActivities();
		for (int i = 0; i < 2; i++) {
			BatterySipper s = (BatterySipper) list.getAdapter().getItem(i);
			list.performItemClick(row(list, i), i, i);
			Intent started = shadowOf(app).getNextStartedActivity();
			// Branches on the uid rather than the position, because the ranking decides which app
			// comes first.
			if (s.mUid > 10000) {
				assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
				assertEquals("package:com.example.user", started.getDataString());
			} else {
				assertEquals(PowerUsageDetail.class.getName(), started.getComponent().getClassName());
				PowerUsageDetail detail = Robolectric.buildActivity(PowerUsageDetail.class, started).setup().get();
				assertEquals("Shared system", ((TextView) detail.findViewById(R.id.title)).getText().toString());
				// CPU, foreground CPU, GPS, data sent and received, audio and video.
				LinearLayout lines = (LinearLayout) detail.findViewById(R.id.details);
				// Seven lines, one per usage type listed in the comment above; the first must
				// start with the CPU label and ": ".
				assertEquals(7, lines.getChildCount());
				assertTrue(((TextView) lines.getChildAt(0)).getText().toString().startsWith(a.getString(R.string.usage_type_cpu) + ": "));
			}
		}
	}

	@Test
	public void uidWithoutPackagesShowsAsTheSystem() {
		// A process running as root (uid 0), under the name of an app installed for another uid.
		runApp("com.example.rooted", "Rooted", 10150);
		// Only the last-added process entry changes to uid 0; the package stays installed under
		// 10150, so no installed package has uid 0.
		processes.get(processes.size() - 1).uid = 0;
		PowerUsageSummaryListActivity a = openTab(true);
		awaitRefresh(a);
		ListView list = a.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View v = row(list, 0);
		assertEquals(a.getString(R.string.process_kernel_label), ((TextView) v.findViewById(R.id.title)).getText().toString());
		// The icon is checked by the resource id the drawable was created from, not by pixels.
		assertEquals(R.drawable.ic_power_system,
				shadowOf(((ImageView) v.findViewById(R.id.appIcon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noDataWhenServiceFailsOrNeverAnswers() {
		// Nothing runs but this app, which leaves itself out: the service reports a failure.
		PowerUsageSummaryListActivity a = openTab(true);
		// Only this app's process exists and it is left out, so the service has nothing to rank
		// and the empty view carries the no-data text.
		awaitRefresh(a);
		TextView empty = (TextView) a.getListView().getEmptyView();
		assertEquals(0, a.getListView().getAdapter().getCount());
		assertEquals(a.getString(R.string.battery_charging_nodata), empty.getText().toString());

		// A service that can't be reached: after 10 s the refresh times out.
		runApp("com.example.app01", "App 1", 10101);
		PowerUsageSummaryListActivity b = openTab(false);
		// Nine seconds is not enough for the timeout; one more second below reaches exactly 10 s,
		// where the layout must be GONE.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, b.findViewById(R.id.Powerusage_progress_layout).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, b.findViewById(R.id.Powerusage_progress_layout).getVisibility());
		assertEquals(b.getString(R.string.battery_charging_nodata),
				((TextView) b.getListView().getEmptyView()).getText().toString());
	}

	@Test
	public void dataArrivingAfterTheTimeoutIsDropped() throws Exception {
		runApp("com.example.app01", "App 1", 10101);
		// A service slower than the tab's 10 s: it is handed the callback now and ranks later.
		final PowerUsageCallback[] callback = new PowerUsageCallback[1];
		// This stub only stores the callback and never ranks, so the tab waits until its 10 s
		// timeout.
		shadowOf(app).setComponentNameAndServiceForBindService(rankService, new PowerUsageControlerStub() {
			public void setCallback(PowerUsageCallback cb) {
				callback[0] = cb;
			}
		});
		PowerUsageSummaryListActivity a = openTab();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(View.GONE, a.findViewById(R.id.Powerusage_progress_layout).getVisibility());

		// A separate real service is given the stored callback, so its result is delivered to a
		// tab that has already timed out.
		PowerUsageRankService service = Robolectric.buildService(PowerUsageRankService.class).create().get();
		PowerUsageControlerStub.asInterface(service.onBind(new Intent())).setCallback(callback[0]);
		((Thread) ReflectionHelpers.getField(service, "collectThread")).join();
		// Runs the messages already posted without advancing the clock; the list must stay empty
		// and keep the no-data text.
		TestSupport.idle(0);
		assertEquals(0, a.getListView().getAdapter().getCount());
		assertEquals(a.getString(R.string.battery_charging_nodata), ((TextView) a.getListView().getEmptyView()).getText().toString());
	}

	@Test
	public void failureWithNoCallbackSetKeepsTheServiceRunning() throws Exception {
		// Nothing runs but this app, so the ranking fails; the caller set no callback.
		PowerUsageRankService service = Robolectric.buildService(PowerUsageRankService.class).create().get();
		// The ranking fails with no callback to tell; after that the same service instance is
		// bound for the tab below.
		PowerUsageControlerStub.asInterface(service.onBind(new Intent())).setCallback(null);
		TestSupport.idle(500);

		// The next caller still gets its answer.
		shadowOf(app).setComponentNameAndServiceForBindService(rankService, service.onBind(new Intent()));
		PowerUsageSummaryListActivity a = openTab();
		awaitRefresh(a);
		assertEquals(a.getString(R.string.battery_charging_nodata),
				((TextView) a.getListView().getEmptyView()).getText().toString());
	}

	@Test
	public void appsRankByCpuTimeUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// Germany's default format uses a comma as the decimal separator. mValue > 0 shows CPU
		// times are still read as numbers under it. The finally block restores the locale for
		// later tests in this JVM.
		Locale.setDefault(Locale.GERMANY);
		try {
			runApp("com.example.app01", "App 1", 10101);
			PowerUsageSummaryListActivity a = openTab(true);
			awaitRefresh(a);
			assertTrue(((BatterySipper) a.getListView().getAdapter().getItem(0)).mValue > 0);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
