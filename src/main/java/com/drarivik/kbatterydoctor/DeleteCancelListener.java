/*
 * Handles a dialog button press by only dismissing the dialog, which leaves the activity's pending
 * delete index and mode list unchanged.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
	
	final SavingModeListActivity activity;
	
	DeleteCancelListener(SavingModeListActivity target) {
		activity = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
