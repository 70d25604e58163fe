/*
 * Flips the wifi flag when its row switch is tapped, redraws the list and saves the new value,
 * with the same effect as a tap on row 2.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

/**
 * wifi switch listener
 */
final class WifiSwitchListener implements View.OnClickListener {

	final IntelligentModeAdapter adapter;
	 WifiSwitchListener(IntelligentModeAdapter adapter) {
    	 this.adapter=adapter;
     }
    
    @Override
    public final void onClick(View conV) {
    	adapter.activity.wifiMode = !adapter.activity.wifiMode;
       adapter.activity.adapter.notifyDataSetInvalidated();
       adapter.activity.settings.setWifiIntelModeSwitch(adapter.activity.wifiMode);
    }
}
