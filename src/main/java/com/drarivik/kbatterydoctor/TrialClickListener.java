/*
 * Click listener that starts a trial: it sets the running status to trial_valid, clears the
 * overdue flag, stamps the current time as trial start, then starts the service.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class TrialClickListener implements View.OnClickListener {
	final LicStatusActivity activity;

	TrialClickListener(LicStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.settings.setRunningStatus("trial_valid");
		activity.settings.setTrialOverdueStatus(false);
		activity.settings.setTrialStartTime(System.currentTimeMillis());
		activity.startKBatteryService();
	}
}
