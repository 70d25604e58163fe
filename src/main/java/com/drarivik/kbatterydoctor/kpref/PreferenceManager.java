/*
 * Created once per PreferenceActivity with request code 100. The screen is attached to it so the
 * rows read and write its shared preferences.
 */
package com.drarivik.kbatterydoctor.kpref;

import android.app.Activity;

/**
 * The app's preference manager; its values live in the default shared preferences
 * (getDefaultSharedPreferences), the file PreferenceStore reads too.
 */
public class PreferenceManager extends android.preference.PreferenceManager {

	PreferenceManager(Activity activity, int firstRequestCode) {
		super(activity, firstRequestCode);
	}
}
