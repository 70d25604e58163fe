/*
 * Turns a tap at pixel coordinates on the calendar into one of 42 cells of a 7-column, 6-row grid
 * and looks that cell up in the adapter for the current page. When the day has charge records, it
 * shows them through ChargeRecordActivity.showChargeInfo.
 */
package com.drarivik.kbatterydoctor;

import android.os.Bundle;

import com.drarivik.kbatterydoctor.chargerecord.CalendarDay;
import com.drarivik.kbatterydoctor.chargerecord.DayClickListener;

import java.util.ArrayList;

final class ChargeRecordChartTapListener implements DayClickListener {
    final ChargeRecordActivity activity;

    ChargeRecordChartTapListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onDayClick(int x, int y) {
		int totalWidth = activity.calendarViews[0].getWidth();
		int totalHeight = activity.calendarViews[0].getHeight();
		int itemWidth = totalWidth / 7;
		// Grid size is read from the first calendar view. Example: a 700x600 view gives 100-pixel
		// cells, so a tap at (350, 250) lands in column 3, row 2, which is pos 17.
		int rowPos = y / (totalHeight / 6);
		int columnPos = x / itemWidth;
		// Clamping keeps taps on the leftover pixels inside column 6 or row 5. For example, a
		// 703-pixel width gives 100-pixel cells, and x=702 would otherwise give column 7.
		if (columnPos > 6) {
			columnPos = 6;
		}
		if (rowPos > 5) {
			rowPos = 5;
		}
		int pos = rowPos * 7 + columnPos;
		
		/* pos shall be always less than 42 */
		int currentYear = activity.chargeRecordManager.getYear();
		int currentMonth = activity.chargeRecordManager.getMonth();
		int currentIndex = activity.pageHelper.getIndex();
		CalendarDay todayItem = activity.calendarAdapters[currentIndex].getDayItem(pos);
		// Cells outside the month are ignored. Year and month come from chargeRecordManager, not from
		// the cell.
		if (todayItem.isValid()) {
			int todayYear = currentYear;
			int todayMonth = currentMonth;
			int todayDay = todayItem.getDay();
			
			ArrayList chargeInfoList = activity.chargeRecordManager.queryRecords(todayYear, todayMonth, todayDay);
			int size = chargeInfoList.size();
			if (size > 0) {
				String todayString = activity.buildDetailText(chargeInfoList);
				Bundle bundle = new Bundle();
				bundle.putString("chargeinfo", todayString);
                ChargeRecordActivity.showChargeInfo(activity, bundle);
			}
		}
	}
}
