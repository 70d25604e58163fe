/*
 * Value holder for the four digits of an hours:minutes display, built from a count of minutes.
 */
package com.drarivik.kbatterydoctor;

public final class TimeDigits {
    public int hourOnes = 0;
    public int hourTens = 0;
    public int minuteOnes = 0;
    public int minuteTens = 0;

    // Splits a minute count into hour and minute digits; hours are capped at 99.
    public static TimeDigits fromMinutes(int totalMinutes) {
        TimeDigits timeDigits = new TimeDigits();
        // Example: 135 minutes gives 2 hours and 15 minutes, so the digits are 0,2,1,5; 6000
        // minutes gives 99 hours and 0 minutes.
        int hours = totalMinutes / 60;
        if (hours >= 100) {
            hours = 99;
        }
        int minutes = totalMinutes % 60;
        timeDigits.hourTens = hours / 10;
        timeDigits.hourOnes = hours % 10;
        timeDigits.minuteTens = minutes / 10;
        timeDigits.minuteOnes = minutes % 10;
        return timeDigits;
    }
}
