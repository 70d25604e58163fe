/*
 * Handles a tap anywhere on an intelligent-mode row: its position picks which activity flag to
 * invert, the new value is saved through settings, and the list is invalidated so
 * IntelligentModeAdapter redraws the switch.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

/**
 *Item click listener.
 */
final class IntelligentModeItemClickListener implements AdapterView.OnItemClickListener {

	 final IntelligentModeActivity activity;
	 IntelligentModeItemClickListener(IntelligentModeActivity activity) {
    	 this.activity=activity;
     }
	
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.phoneLowLevelMode = !activity.phoneLowLevelMode;
          activity.settings.setPhoneLowModeSwitch(activity.phoneLowLevelMode);
            // Row 0 saves before invalidating while the others invalidate first; the redraw reads
            // the activity field, not the saved setting, so the order does not change what is
            // shown.
            activity.adapter.notifyDataSetInvalidated();
        } else if (position == 1) {
            activity.screenTimeoutMode = !activity.screenTimeoutMode;
            activity.adapter.notifyDataSetInvalidated();
            activity.settings.setScreenTimeoutIntelModeSwitch(activity.screenTimeoutMode);
        } else if (position == 2) {
            activity.wifiMode = !activity.wifiMode;
            activity.adapter.notifyDataSetInvalidated();
            activity.settings.setWifiIntelModeSwitch(activity.wifiMode);
        } else if (position == 3) {
            activity.bluetoothMode = !activity.bluetoothMode;
            activity.adapter.notifyDataSetInvalidated();
            activity.settings.setBluetoothIntelModeSwitch(activity.bluetoothMode);
        }
    }
}
