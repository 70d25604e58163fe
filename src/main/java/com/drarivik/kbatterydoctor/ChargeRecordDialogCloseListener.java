/*
 * Dialog button handler that dismisses the dialog it belongs to; neither the button index nor the
 * stored activity affects the result.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class ChargeRecordDialogCloseListener implements DialogInterface.OnClickListener {
    final ChargeRecordActivity activity;
	
	ChargeRecordDialogCloseListener(ChargeRecordActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
