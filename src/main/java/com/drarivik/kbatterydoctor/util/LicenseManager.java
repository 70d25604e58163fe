/*
 * Licence and trial logic behind a singleton shared across the process and built on the
 * application context. activate rejects an empty serial locally and otherwise returns
 * LicenseServer's code. getKeyStatus reads the running status from PreferenceStore and picks the
 * trial message, the stored serial or the no-licence text.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Licence and trial state: activates a serial with the licence server and tells the trial's days left.
 */
public final class LicenseManager
{
	/** The trial lasts 30 days from trial_start_time (see VerifyTrialAlarm). */
	private static final int TRIAL_DAYS = 30;
	private static final long DAY_MILLIS = 86400000L;
	private static LicenseManager instance;
	private final Context context;

	private LicenseManager(Context context)
	{
		this.context = context;
	}

	public static synchronized LicenseManager getInstance(Context context)
	{
		// The application context is kept when there is one, so the singleton does not hold on to
		// an activity.
		if (instance == null)
			instance = new LicenseManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	/**
	 * 1 activated, 2 licence count exceeded, 3 unknown serial, 4 version mismatch, 5 expired,
	 * 6/7 disabled, 8 empty serial; any other code is a network or server failure.
	 */
	public int activate(String serial)
	{
		if (TextUtils.isEmpty(serial))
			return 8;
		return LicenseServer.activate(serial);
	}

	/** Days left of the trial, 0 once 30 full days have passed. */
	private int getTrialDaysLeft()
	{
		long start = PreferenceStore.getInstance(context).getTrialStartTime();
		// Integer division counts whole elapsed days: 29.9 days counts as 29, which leaves 1 day.
		int days = (int) ((System.currentTimeMillis() - start) / DAY_MILLIS);
		// Clamped so that any time past 30 days shows 0, not a negative count.
		return Math.max(0, TRIAL_DAYS - days);
	}

	/** First line: days left; second line: how to keep using the app. */
	public String getTrialMessage()
	{
		return context.getString(R.string.license_trial_days_left, getTrialDaysLeft()) + "\n"
				+ context.getString(R.string.license_trial_enter_serial);
	}

	/** Licence text for the Tools screen: the trial's days left or the activated serial. */
	public String getKeyStatus()
	{
		PreferenceStore store = PreferenceStore.getInstance(context);
		String status = store.getRunningStatus();
		// Any status other than these two strings, null included, falls through to the no-licence
		// text.
		if (TextUtils.equals(status, "trial_valid"))
			return getTrialMessage();
		if (TextUtils.equals(status, "retail_valid"))
			return context.getString(R.string.license_key_serial, store.getVerSn());
		return context.getString(R.string.license_key_none);
	}
}
