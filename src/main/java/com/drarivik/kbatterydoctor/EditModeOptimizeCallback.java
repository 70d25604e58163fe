/*
 * Answers the confirm dialog of EditModeActivity through the DialogCallback interface.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * The positive answer restores the pending settings and starts the named mode worker. The negative
 * answer only removes dialog 5.
 */
final class EditModeOptimizeCallback
    implements DialogCallback {

	
	final EditModeActivity activity;
	 EditModeOptimizeCallback(EditModeActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onPositive() {
        PowerModeHelper.showMessage(activity, activity.getString(R.string.mode_optimization, activity.modeNameEdit.getText().toString()));
        // The pending values come from pendingDialogData, and the same modeHelper is passed here
        // and then shared through the static changeCounter.
        PowerModeHelper.restoreSettings(activity.pendingDialogData, activity.getContentResolver(), activity, activity.audioManager, activity.modePosition, activity.modeHelper);
        PowerModeHelper.changeCounter = activity.modeHelper;
        activity.settingsStore.setOptimizationInterval(System.currentTimeMillis());
        // Unlike the custom screen, the worker also gets modePosition, and the name is read again
        // from the field so it matches the text shown in the message.
        PowerModeHelper.startNamedModeWorker(activity.handler, activity.modeNameEdit.getText().toString(), activity.modePosition);
    }

    @Override
    public final void onNegative() {
        activity.removeDialog(5);
    }
}
