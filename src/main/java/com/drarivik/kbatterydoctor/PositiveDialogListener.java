package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class PositiveDialogListener implements DialogInterface.OnClickListener {
	final DialogCallback callback;

	PositiveDialogListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The callback runs first; only then is the dialog dismissed.
		callback.onPositive();
		dialog.dismiss();
	}
}
