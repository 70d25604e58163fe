/*
 * Click listener that finishes the LicStatusActivity it was built with, closing that screen.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final LicStatusActivity activity;

	CloseClickListener(LicStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
