/*
 * Dialog button handler that only sends message 5 to the capture activity's handler, leaving the
 * response to that handler's message processing.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class CaptureRetryClickListener implements DialogInterface.OnClickListener {
    final CaptureActivity activity;
	
	CaptureRetryClickListener(CaptureActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.handler.sendEmptyMessage(5);
	}
}
