/*
 * Built by PreferenceActivity from the xml's root element. Its direct children, counted by
 * getPreferenceCount, are exactly the list's rows.
 */
package com.drarivik.kbatterydoctor.kpref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of the app's preference xml: the rows of the settings list, in order.
 */
public class PreferenceScreen extends android.preference.PreferenceGroup {

	public PreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Joins the screen to the manager that stores its rows' values; done before rows are added. */
	void attachToManager(android.preference.PreferenceManager manager) {
		onAttachedToHierarchy(manager);
	}
}
