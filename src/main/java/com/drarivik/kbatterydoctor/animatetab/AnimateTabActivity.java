/*
 * Finds the AnimateTabHost each time the content view changes and hands it the
 * LocalActivityManager, so tabs can only be added after setContentView. A missing host fails at
 * once with RuntimeException.
 */
package com.drarivik.kbatterydoctor.animatetab;

import android.app.ActivityGroup;

/**
 * An activity that hosts tabs whose contents are child activities (their getParent() is this
 * activity). The layout holds an AnimateTabHost with id android:id/tabhost and, inside it, a
 * FrameLayout with id android:id/tabcontent.
 */
public class AnimateTabActivity extends ActivityGroup {
	private AnimateTabHost tabHost;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		tabHost = (AnimateTabHost) findViewById(android.R.id.tabhost);
		if (tabHost == null) {
			throw new RuntimeException("Your content must have an AnimateTabHost whose id attribute is 'android.R.id.tabhost'");
		}
		tabHost.setup(getLocalActivityManager());
	}

	/**
	 * Null until setContentView has run.
	 */
	public AnimateTabHost getTabHost() {
		return tabHost;
	}
}
