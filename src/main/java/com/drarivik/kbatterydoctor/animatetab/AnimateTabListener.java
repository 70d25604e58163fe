/*
 * Declares a single callback with no arguments, so a listener has to ask the host which tab is now
 * current.
 */
package com.drarivik.kbatterydoctor.animatetab;

/**
 * Told by AnimateTabHost after it has switched to another tab.
 */
public interface AnimateTabListener {
	void onTabChanged();
}
