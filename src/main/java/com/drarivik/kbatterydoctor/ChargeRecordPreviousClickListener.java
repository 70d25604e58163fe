/*
 * A tap calls turnToPrevious(2000) on the stored ChargeRecordActivity; which view was tapped does
 * not matter.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class ChargeRecordPreviousClickListener implements View.OnClickListener {
    final ChargeRecordActivity activity;
	
	ChargeRecordPreviousClickListener(ChargeRecordActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        // Same previous-page call and 2000 argument as the store close callback.
        activity.turnToPrevious(2000);
	}
}
