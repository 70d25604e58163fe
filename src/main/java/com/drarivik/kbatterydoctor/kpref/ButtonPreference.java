/*
 * Uses the framework row unchanged except for its widget layout, which places the button layout in
 * the row's widget slot.
 */
package com.drarivik.kbatterydoctor.kpref;

import android.content.Context;
import android.util.AttributeSet;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * A settings row with a button at its right end (the row's widget).
 */
public class ButtonPreference extends Preference {

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_button);
	}
}
