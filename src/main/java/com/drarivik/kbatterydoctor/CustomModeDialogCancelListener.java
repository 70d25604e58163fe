/*
 * Closes the brightness dialog without touching the activity's brightness, then removes dialog 1
 * so the next showDialog builds it again.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

/**
 * dialog listener for screen brightness adjust
 */
final class CustomModeDialogCancelListener implements DialogInterface.OnClickListener {

	final CustomModeActivity activity;
	 CustomModeDialogCancelListener(CustomModeActivity activity) {
    	 this.activity=activity;
     }
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.removeDialog(1);
    }
}
