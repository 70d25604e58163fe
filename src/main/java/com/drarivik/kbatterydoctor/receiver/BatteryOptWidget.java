/*
 * Home-screen widget provider whose callbacks depend on the same license check the receivers use.
 * getLicStatus yields 1 for "trial_valid", the activation result for "retail_valid", and 0
 * otherwise. onEnabled stores whether that result was 1 in the ClkWigtOpt1 preference, and
 * onDeleted clears it. onUpdate either opens the license status screen or asks BatteryOptService
 * to refresh.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbatterydoctor.LicStatusActivity;
import com.drarivik.kbatterydoctor.service.BatteryOptService;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

/**
 * 桌面部件AppWidget
 */
public class BatteryOptWidget extends AppWidgetProvider {

	private static int getLicStatus(Context context) {
		PreferenceStore prefs = PreferenceStore.getInstance(context
				.getApplicationContext());
		String status = prefs.getRunningStatus();
		int retVal = 0;
		if (TextUtils.equals(status, "trial_valid")) {
			retVal = 1;
		} else if (TextUtils.equals(status, "retail_valid")) {
			String license = prefs.getVerSn();
			LicenseManager licMgr = LicenseManager.getInstance(context
					.getApplicationContext());
			retVal = licMgr.activate(license);
		}
		return retVal;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Runs on each widget removal, even while other instances remain, so the flag is cleared
		// after any removal.
		PreferenceStore.getInstance(context.getApplicationContext())
				.setClkWigtOpt1(false);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		int status = getLicStatus(context);
		if (status == 1) {
			PreferenceStore.getInstance(context.getApplicationContext())
					.setClkWigtOpt1(true);
		} else {
			PreferenceStore.getInstance(context.getApplicationContext())
					.setClkWigtOpt1(false);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		int status = getLicStatus(context);
		if (status != 1) {
			Intent launchIntent = new Intent(context, LicStatusActivity.class);
			// The launch comes from a non-activity context, so NEW_TASK is required for it to
			// start.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		} else {
			Intent mIntent = new Intent(context, BatteryOptService.class);
			mIntent.putExtra("battery_opt_service_type",
					"battery_opt_service_type_update");
			context.startService(mIntent);
		}
	}

}
