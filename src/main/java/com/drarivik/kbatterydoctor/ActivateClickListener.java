/*
 * Click listener that runs license validation on the LicStatusActivity it was built with.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class ActivateClickListener implements View.OnClickListener {
	final LicStatusActivity activity;

	ActivateClickListener(LicStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.validateLicense();
	}
}
