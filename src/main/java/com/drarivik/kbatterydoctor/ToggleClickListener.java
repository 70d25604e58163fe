/*
 * Click listener that flips the activity's bluetoothMode, invalidates the list adapter so the rows
 * redraw, and then saves the new value through settings.setBluetoothIntelModeSwitch.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final IntelligentModeAdapter holder;

	ToggleClickListener(IntelligentModeAdapter holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.activity.bluetoothMode = !holder.activity.bluetoothMode;
		holder.activity.adapter.notifyDataSetInvalidated();
		holder.activity.settings.setBluetoothIntelModeSwitch(holder.activity.bluetoothMode);
	}
}
