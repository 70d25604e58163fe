package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class PositiveDialogListener implements DialogInterface.OnClickListener {
	final DialogCallback callback;

	PositiveDialogListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Unlike the negative listener, this does not call dismiss.
		callback.onPositive();
	}
}
