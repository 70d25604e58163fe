/*
 * Editor listener that runs license validation when the IME Done action fires or Enter is pressed
 * down.
 */
package com.drarivik.kbatterydoctor;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorEnterListener implements TextView.OnEditorActionListener {
	final LicStatusActivity activity;

	EditorEnterListener(LicStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The && operators bind tighter than ||, so Done alone is enough; the null check comes
		// first because IME actions can arrive without a KeyEvent.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| event != null
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			activity.validateLicense();
		}
		// Returning false leaves the action unconsumed, so default editor handling still runs.
		return false;
	}
}
