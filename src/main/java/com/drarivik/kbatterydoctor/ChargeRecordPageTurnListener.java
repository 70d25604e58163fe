/*
 * Maps the page widget's next and previous callbacks straight onto ChargeRecordActivity's
 * turnToNext and turnToPrevious, so every page move goes through those two methods.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.PageTurnListener;

final class ChargeRecordPageTurnListener implements PageTurnListener {
    final ChargeRecordActivity activity;

    ChargeRecordPageTurnListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void nextPage() {
		// nextPage moves forward and previousPage moves back, both with 2000.
		activity.turnToNext(2000);
	}

	@Override
	public void previousPage() {
        activity.turnToPrevious(2000);
	}
}
