/*
 * Dialog button handler that hands the owning activity to ChargeRecordActivity.reloadAfterClear;
 * the button index and the dialog are not examined.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class ChargeRecordClearDialogListener implements DialogInterface.OnClickListener {
    final ChargeRecordActivity activity;
	
	ChargeRecordClearDialogListener(ChargeRecordActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ChargeRecordActivity.reloadAfterClear(activity);
	}
}
