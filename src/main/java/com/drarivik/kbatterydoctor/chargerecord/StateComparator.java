/*
 * Orders ChargeRecord objects by state, highest first, so that ChargeCalendar.refresh can take
 * element 0 as the day's dominant state; compare never uses the stored calendar.
 */
package com.drarivik.kbatterydoctor.chargerecord;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecord;

import java.util.Comparator;

// 按状态值降序排列
final class StateComparator implements Comparator {
    final ChargeCalendar calendar;

    StateComparator(ChargeCalendar chargecalendar) {
        super();
        calendar = chargecalendar;

    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ChargeRecord record1 = (ChargeRecord) obj;
        ChargeRecord record2 = (ChargeRecord) obj1;
        int a = record1.getState();
        int b = record2.getState();
        // Returning 1 when a is smaller puts larger states first, so states 1 and 3 sort as 3, 1.
        if (a < b)
            return 1;
        if (a > b)
            return -1;
        else
            return 0;

    }

}
