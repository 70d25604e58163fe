/*
 * Dialog button listener that reports a negative choice to its DialogCallback and then dismisses
 * the dialog.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class NegativeDialogListener implements DialogInterface.OnClickListener {
	final DialogCallback callback;

	NegativeDialogListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		callback.onNegative();
		// Dismissal comes after the callback, so the callback runs while the dialog is still
		// showing.
		dialog.dismiss();
	}
}
