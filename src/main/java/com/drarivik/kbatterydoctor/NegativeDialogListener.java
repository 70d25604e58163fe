package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class NegativeDialogListener implements DialogInterface.OnClickListener {
	final DialogCallback callback;

	NegativeDialogListener(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Unlike the positive listener, this does not call dismiss.
		callback.onNegative();
	}
}
