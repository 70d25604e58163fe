/*
 * Dismisses the dialog whose button was clicked, whatever the button index; it behaves the same as
 * ChargeRecordDialogCloseListener.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class ChargeRecordDialogDismissListener implements DialogInterface.OnClickListener {
    final ChargeRecordActivity activity;
	
	ChargeRecordDialogDismissListener(ChargeRecordActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
