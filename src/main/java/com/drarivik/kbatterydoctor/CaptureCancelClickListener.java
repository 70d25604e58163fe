/*
 * Dialog button handler for CaptureActivity that ends the activity with finish, ignoring both the
 * dialog argument and which button index was pressed.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class CaptureCancelClickListener implements DialogInterface.OnClickListener {
    final CaptureActivity activity;

    CaptureCancelClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes without calling importMode, unlike the finish button.
		activity.finish();
	}
}
