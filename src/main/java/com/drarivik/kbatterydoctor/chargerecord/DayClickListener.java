package com.drarivik.kbatterydoctor.chargerecord;

public interface DayClickListener {

	/**
	 * Only the year and month are passed; the clicked day is not.
	 */
	void onDayClick(int year, int month);

}
