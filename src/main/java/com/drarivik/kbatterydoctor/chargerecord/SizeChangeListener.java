/*
 * Declares a single callback that carries only the new size, not the previous one.
 */
package com.drarivik.kbatterydoctor.chargerecord;

public interface SizeChangeListener {

	/**
	 * Passes PageWidget's new width and height in pixels.
	 */
	void onSizeChanged(int width, int height);

}
