/*
 * A tap on this button calls turnToNext(2000) on the stored ChargeRecordActivity; the view
 * argument is not used.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class ChargeRecordNextClickListener implements View.OnClickListener {
    final ChargeRecordActivity activity;
	
	ChargeRecordNextClickListener(ChargeRecordActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        // Moves one page forward with 2000, same as the store clear callback.
        activity.turnToNext(2000);
	}
}
