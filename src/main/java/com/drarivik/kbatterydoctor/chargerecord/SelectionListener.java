package com.drarivik.kbatterydoctor.chargerecord;

public interface SelectionListener {

	/**
	 * Passes a year and month; the month must match the caller's base.
	 */
	void onSelected(int year, int month);

}
