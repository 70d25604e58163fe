/*
 * Flips the screen timeout flag when its row switch is tapped, redraws the list and saves the new
 * value, with the same effect as a tap on row 1.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

/**
 * for screen time out switch
 */
final class ScreenTimeoutSwitchListener implements View.OnClickListener {

	
	final IntelligentModeAdapter adapter;
	 ScreenTimeoutSwitchListener(IntelligentModeAdapter adapter2) {
    	 this.adapter=adapter2;
     }
    
    @Override
    public final void onClick(View conV) {
    adapter.activity.screenTimeoutMode = !adapter.activity.screenTimeoutMode;
    adapter.activity.adapter.notifyDataSetInvalidated();
    adapter.activity.settings.setScreenTimeoutIntelModeSwitch(adapter.activity.screenTimeoutMode);
    }
}
