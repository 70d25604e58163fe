package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class CaptureFinishClickListener implements DialogInterface.OnClickListener {
    final CaptureActivity activity;
	
	CaptureFinishClickListener(CaptureActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// finishCharging runs only on this button. The cancel button just closes.
		activity.finishCharging();
		activity.finish();
	}
}
