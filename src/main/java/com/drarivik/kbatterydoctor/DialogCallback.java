/*
 * Callbacks that the dialog button listeners call for negative and positive choices.
 */
package com.drarivik.kbatterydoctor;

public interface DialogCallback {
	void onNegative();
	void onPositive();
}
