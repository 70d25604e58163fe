/*
 * Dispatches clicks from twelve buttons to static methods on ShortcutWidgetMoreActivity. These
 * methods toggle or cycle Wi-Fi, mobile data, screen light, volume, airplane mode, Bluetooth,
 * auto-sync, rotation and haptic feedback, or open sync settings, location settings or the main
 * screen. The listener holds no state; all work happens in those methods. Clicks on any unlisted
 * id do nothing.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

final class ShortcutWidgetClickListener implements View.OnClickListener {
	
	final ShortcutWidgetMoreActivity activity;
	
	ShortcutWidgetClickListener(ShortcutWidgetMoreActivity target) {
		activity = target;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_btn1:
			ShortcutWidgetMoreActivity.toggleWifi(activity);
			break;
		case R.id.layout_btn2:
			ShortcutWidgetMoreActivity.toggleMobileData(activity);
			break;
		case R.id.layout_btn3:
			ShortcutWidgetMoreActivity.cycleScreenLight(activity);
			break;
		case R.id.layout_btn4:
			ShortcutWidgetMoreActivity.cycleVolume(activity);
			break;
		case R.id.layout_btn5:
			ShortcutWidgetMoreActivity.openSyncSettings(activity);
			break;
		case R.id.layout_btn6:
			ShortcutWidgetMoreActivity.openLocationSettings(activity);
			break;
		case R.id.layout_btn7:
			ShortcutWidgetMoreActivity.toggleAirplaneMode(activity);
			break;
		case R.id.layout_btn8:
			ShortcutWidgetMoreActivity.toggleBluetooth(activity);
			break;
		case R.id.layout_btn9:
			ShortcutWidgetMoreActivity.toggleAutoSync(activity);
			break;
		case R.id.layout_btn10:
			ShortcutWidgetMoreActivity.toggleAutoRotation(activity);
			break;
		case R.id.layout_btn11:
			ShortcutWidgetMoreActivity.toggleHapticFeedback(activity);
			break;
		case R.id.layout_btn12:
			ShortcutWidgetMoreActivity.openMainScreen(activity);
			break;
		// Taps on either empty area close the activity.
		case R.id.layout_empty1:
		case R.id.layout_empty2:
			activity.finish(); 
			break;
		}
	}

}
