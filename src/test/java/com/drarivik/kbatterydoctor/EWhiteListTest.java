/*
 * Tests the memory-clean white-list screen opened from settings. setUp installs three user apps
 * and one marked FLAG_SYSTEM; open() builds the activity and waits until its loader thread
 * attaches an adapter. The test checks the row order, ticks saved to PreferenceStore as package
 * names joined by "|" in tap order, the count returned on back, and the ticks restored when the
 * screen opens again.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Part E: the memory-clean white list (opened from the settings screen). */
@RunWith(RobolectricTestRunner.class)
public class EWhiteListTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startTrial();
		app = RuntimeEnvironment.getApplication();
		install("com.example.zeta", "Zeta", 0);
		// The lowercase label checks the sort ignores case: a plain String compare would put
		// "alpha" after "Mail" and "Zeta".
		install("com.example.alpha", "alpha", 0);
		install("com.example.mail", "Mail", 0);
		// FLAG_SYSTEM marks this one as a system app, which the list leaves out.
		install("com.example.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
	}

	private void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Opens the screen and waits for its loader thread to fill the list. */
	private ListView open(ActivityController<CleanWhiteListActivity> c) {
		c.setup();
		ListView list = (ListView) c.get().findViewById(R.id.white_app_list);
		// At most 100 rounds of 50 ms, waiting for the adapter to go from null to set.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			TestSupport.idle(50);
		}
		assertEquals(View.GONE, c.get().findViewById(R.id.software_load_waiting_layout).getVisibility());
		return list;
	}

	private String label(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private boolean ticked(View row) {
		return ((CheckBox) row.findViewById(R.id.check_view)).isChecked();
	}

	@Test
	public void listsUserAppsSortedAndSavesTaps() {
		ActivityController<CleanWhiteListActivity> c = Robolectric.buildActivity(CleanWhiteListActivity.class);
		ListView list = open(c);
		// Sorted by label; the system app and this app are left out.
		assertEquals(3, list.getAdapter().getCount());
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			// The rows are kept and passed to the clicks below, so ticked() reads the same views
			// the clicks update.
			rows[i] = list.getAdapter().getView(i, null, list);
			assertFalse(ticked(rows[i]));
		}
		assertEquals("alpha", label(rows[0]));
		assertEquals("Mail", label(rows[1]));
		assertEquals("Zeta", label(rows[2]));

		// Tapping a row ticks it and saves the list at once; tapping again unticks it.
		list.performItemClick(rows[2], 2, 2);
		assertTrue(ticked(rows[2]));
		assertEquals("com.example.zeta", PreferenceStore.getInstance(app).getMemoryCleanWhiteList());
		list.performItemClick(rows[0], 0, 0);
		// The saved string follows tap order, zeta then alpha, not list order.
		assertEquals("com.example.zeta|com.example.alpha", PreferenceStore.getInstance(app).getMemoryCleanWhiteList());
		list.performItemClick(rows[2], 2, 2);
		assertFalse(ticked(rows[2]));
		assertEquals("com.example.alpha", PreferenceStore.getInstance(app).getMemoryCleanWhiteList());
		// Ticks Mail, leaving alpha and Mail white-listed, so the count returned below is 2.
		list.performItemClick(rows[1], 1, 1);

		// Back returns the count to the settings screen.
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		// The default of -1 would show the extra was missing.
		assertEquals(2, shadowOf(c.get()).getResultIntent().getIntExtra("extra_white_app_count", -1));

		// Opened again, the white-listed apps are ticked.
		ListView again = open(Robolectric.buildActivity(CleanWhiteListActivity.class));
		// Row order is alpha, Mail, Zeta again, so the first two come back ticked from the saved
		// list.
		assertTrue(ticked(again.getAdapter().getView(0, null, again)));
		assertTrue(ticked(again.getAdapter().getView(1, null, again)));
		assertFalse(ticked(again.getAdapter().getView(2, null, again)));
	}
}
