package com.drarivik.kbatterydoctor.chargerecord;

public interface ToggleListener {

	/**
	 * Passes the new visibility as a single flag.
	 */
	void onToggle(boolean visible);

}
