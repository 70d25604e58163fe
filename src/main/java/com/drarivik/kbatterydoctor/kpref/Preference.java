/*
 * PreferenceActivity forwards a row click to onPreferenceTreeClick only when the row is an
 * instance of this class or one of its subclasses.
 */
package com.drarivik.kbatterydoctor.kpref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row; clicks on it reach PreferenceActivity.onPreferenceTreeClick.
 */
public class Preference extends android.preference.Preference {

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
