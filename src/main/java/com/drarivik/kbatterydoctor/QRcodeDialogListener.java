/*
 * Closes this dialog, dismisses the progress dialog if one exists, and finishes
 * GenerateQRcodeActivity, so either button ends the screen.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class QRcodeDialogListener
    implements DialogInterface.OnClickListener {

	final GenerateQRcodeActivity activity;
	 QRcodeDialogListener(GenerateQRcodeActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.finish();
    }
}
