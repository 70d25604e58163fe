package com.drarivik.kbatterydoctor.chargerecord;

public interface DayClickListener {

	/**
	 * Passes the tap position in pixels; the listener finds the day cell from it.
	 */
	void onDayClick(int x, int y);

}
