/*
 * Holds the day TextView of a calendar cell, kept as the cell's tag.
 */
package com.drarivik.kbatterydoctor.chargerecord;

import android.widget.TextView;

final class DayViewHolder {
    TextView dayView;
}
