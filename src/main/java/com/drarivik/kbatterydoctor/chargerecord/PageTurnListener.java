/*
 * Declares two callbacks with no arguments, one per swipe direction; keeping track of the current
 * page is left to the listener.
 */
package com.drarivik.kbatterydoctor.chargerecord;

/**
 * Told by PageWidget when a horizontal swipe asks for the next or the previous page.
 */
public interface PageTurnListener {

	void nextPage();

	void previousPage();

}
