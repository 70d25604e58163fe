/*
 * Answers the confirm dialog of CustomModeActivity through the DialogCallback interface.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * The positive answer applies the named mode and starts its worker. The negative answer only
 * removes dialog 5.
 */
final class CustomModeOptimizeCallback
    implements DialogCallback {

	
	final CustomModeActivity activity;
	 CustomModeOptimizeCallback(CustomModeActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onPositive() {
        PowerModeHelper.showMessage(activity, activity.getString(R.string.mode_optimization, activity.modeNameEdit.getText().toString()));
        PowerModeHelper.restoreSettings(activity.modeValues, activity.getContentResolver(), activity, activity.audioManager, activity.modePosition, activity.modeHelper);
        // The static changeCounter now points at the same modeHelper object that restoreSettings
        // just received, and it is shared by all later PowerModeHelper users.
        PowerModeHelper.changeCounter = activity.modeHelper;
        activity.preferences.setOptimizationInterval(System.currentTimeMillis());
        // The mode name is read from the edit field again here, so the worker and the message both
        // get the text shown at the time of the tap.
        PowerModeHelper.startNamedWorker(activity.handler, activity.modeNameEdit.getText().toString());
    }

    @Override
    public final void onNegative() {
        activity.removeDialog(5);
    }
}
