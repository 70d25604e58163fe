/*
 * Holds a grid cell's day number, whether the cell belongs to the shown month, and its charge
 * type. The fields are package-visible so grid code in this package can read them.
 */
package com.drarivik.kbatterydoctor.chargerecord;

/**
 * One cell of the month grid. Padding cells from the neighbouring months carry no charge type.
 */
public final class CalendarDay {
    int dayOfMonth;
    boolean inCurrentMonth;
    int chargeType;

    public CalendarDay(int day) {
        this(day, false, 0);
    }

    public CalendarDay(int day, boolean inMonth, int type) {
        dayOfMonth = day;
        inCurrentMonth = inMonth;
        chargeType = type;
    }

    public boolean isValid() {
        return inCurrentMonth;
    }

    public int getDay() {
        return dayOfMonth;
    }
}
