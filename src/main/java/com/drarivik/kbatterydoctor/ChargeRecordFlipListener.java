/*
 * Relays page flips from the charge-record widget to ChargeRecordActivity's static month-step
 * methods, choosing the previous or next month from the single flag. It holds no state besides the
 * activity.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.chargerecord.FlipListener;

final class ChargeRecordFlipListener implements FlipListener {
    final ChargeRecordActivity activity;
    ChargeRecordFlipListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onFlip(boolean backward) {
		// true comes from a left-corner turn (one page back), false from a right-corner turn (forward).
		if (backward) {
            ChargeRecordActivity.showPreviousMonth(activity);
		} else {
            ChargeRecordActivity.showNextMonth(activity);
		}
	}
}
