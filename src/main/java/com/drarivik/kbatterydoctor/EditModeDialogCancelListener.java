/*
 * Closes the brightness dialog and leaves the activity's brightness as it was, then removes dialog
 * 1 so a later showDialog builds a fresh one.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

/**
 * dialog listener for screen brightness adjust
 */
final class EditModeDialogCancelListener implements DialogInterface.OnClickListener {

	final EditModeActivity activity;
	 EditModeDialogCancelListener(EditModeActivity activity) {
    	 this.activity=activity;
     }
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.removeDialog(1);
    }
}
