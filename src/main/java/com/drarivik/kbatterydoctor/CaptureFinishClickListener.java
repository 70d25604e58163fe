package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class CaptureFinishClickListener implements DialogInterface.OnClickListener {
    final CaptureActivity activity;
	
	CaptureFinishClickListener(CaptureActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// importMode runs only on this button. The cancel button just closes.
		CaptureActivity.importMode(activity);
		activity.finish();
	}
}
