/*
 * Checks that without a started trial the shortcut screen closes itself, a Wi-Fi shortcut
 * broadcast to the shortcut widget changes nothing, and placing a battery widget sends the user to
 * the licence status screen. Wi-Fi is switched on first, so a toggle that was let through would
 * show as Wi-Fi off.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.drarivik.kbatterydoctor.receiver.BatteryOptWidget;
import com.drarivik.kbatterydoctor.receiver.ShortcutWidget;
import com.drarivik.kbatterydoctor_jp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Part C without a licence or trial: the shortcut screen and both widgets refuse. */
@RunWith(RobolectricTestRunner.class)
public class CLicenceGateTest {

	@Test
	public void withoutTrialShortcutsAndWidgetsRefuse() {
		// No trial is started here, unlike the setUp of CModesTest, so every gated entry point
		// sees the unlicensed state.
		TestSupport.host();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(true);

		ShortcutWidgetMoreActivity screen = Robolectric.buildActivity(ShortcutWidgetMoreActivity.class).setup().get();
		assertTrue(screen.isFinishing());

		// The data URI names the shortcut slot to toggle, in the same form the widget's own click
		// intents use.
		app.sendBroadcast(new Intent(app, ShortcutWidget.class).setAction("com.drarivik.kbatterydoctor.ACTION_SHORTCUT_CLICKED")
				.setData(Uri.parse("type:WIFI")));
		// A sent broadcast is only delivered once the main looper runs, so the Wi-Fi check must
		// come after this idle.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());

		shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).createWidget(BatteryOptWidget.class,
				R.layout.battery_opt_widget);
		// Other activities may have been started before the licence screen, so started activities
		// are drained until LicStatusActivity appears. If it never does, next ends as null and the
		// assertion below throws instead of failing cleanly.
		Intent next;
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && !LicStatusActivity.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(LicStatusActivity.class.getName(), next.getComponent().getClassName());
	}
}
