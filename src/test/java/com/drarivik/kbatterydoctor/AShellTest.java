package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.drarivik.kbatterydoctor_jp.R;

@RunWith(RobolectricTestRunner.class)
public class AShellTest {

	@Test
	public void tabsSwitch() {
		TestSupport.startTrial();
		ActivityController<BatteryTabActivity> c = Robolectric.buildActivity(BatteryTabActivity.class,
				new Intent().putExtra("SPLASH", "Splash")).setup();
		BatteryTabActivity a = c.get();
		assertNotNull(a.getTabHost());
		a.findViewById(R.id.tab5).performClick();
		TestSupport.idle(300);
		assertEquals(4, a.getTabHost().getCurrentTab());
	}
}
