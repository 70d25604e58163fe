/*
 * Flips the phone low level flag when its row switch is tapped, redraws the list and saves the new
 * value, with the same effect as a tap on row 0.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

/**
 * for switch phone low level mode
 */
final class PhoneLowLevelSwitchListener implements View.OnClickListener {

	
	final IntelligentModeAdapter adapter;
	 PhoneLowLevelSwitchListener(IntelligentModeAdapter adapter) {
    	 this.adapter=adapter;
     }
    
    @Override
    public final void onClick(View conV) {
    adapter.activity.phoneLowLevelMode = !adapter.activity.phoneLowLevelMode;
    adapter.activity.adapter.notifyDataSetInvalidated();
    adapter.activity.settings.setPhoneLowModeSwitch(adapter.activity.phoneLowLevelMode);
    }
}
