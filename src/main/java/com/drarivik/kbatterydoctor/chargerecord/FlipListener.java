/*
 * Declares a single callback that reports only the direction of a page turn as it begins.
 */
package com.drarivik.kbatterydoctor.chargerecord;

public interface FlipListener {

	/**
	 * Told when a page flip starts; backward is true for a turn from a left corner (one page back).
	 */
	void onFlip(boolean backward);

}
