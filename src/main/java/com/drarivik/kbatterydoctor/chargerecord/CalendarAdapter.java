/*
 * Feeds a list of CalendarDay items to a grid as one TextView cell per day. getView reuses a
 * recycled cell through its DayViewHolder tag or inflates calendar_item. It then sets the cell's
 * background from the day's chargeType, its text colour from inCurrentMonth, and its text to the
 * day of the month. The adapter keeps the list it is given, and getItem and getDayItem read from
 * it by position.
 */
package com.drarivik.kbatterydoctor.chargerecord;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;

public final class CalendarAdapter extends BaseAdapter {

    private Activity activity;

    private Resources resources;

    /**
     * Raw list: every element must be a CalendarDay, because getDayItem casts each one it reads.
     */
    private ArrayList days;

    public CalendarAdapter(Activity activity, ArrayList days) {
        this.activity = activity;
        this.resources = activity.getResources();
        this.days = days;
    }

    public CalendarDay getDayItem(int position) {
        return (CalendarDay) days.get(position);
    }

    public int getCount() {
        return days.size();
    }

    public Object getItem(int position) {
        return getDayItem(position);
    }

    /**
     * Ids are just positions, so an id names a slot in the list, not a particular day.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        DayViewHolder holder;

        // With no view to recycle, the cell is inflated without a parent and its TextView is
        // looked up once and kept in the tag, so later reuses of this view skip findViewById.
        if (convertView == null) {
            itemView = activity.getLayoutInflater().inflate(
                    R.layout.calendar_item, null);

            holder = new DayViewHolder();
            holder.dayView = (TextView) itemView
                    .findViewById(R.id.day_textView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (DayViewHolder) itemView.getTag();
        }

        CalendarDay day = getDayItem(position);

        // chargeType 1, 2 and 3 select normal, full and over backgrounds. Any other value clears
        // the background, which a recycled cell may still hold.
        switch (day.chargeType) {
            case 1:
                holder.dayView
                        .setBackgroundResource(R.drawable.charge_type_normal);
                break;

            case 2:
                holder.dayView
                        .setBackgroundResource(R.drawable.charge_type_full);
                break;

            case 3:
                holder.dayView
                        .setBackgroundResource(R.drawable.charge_type_over);
                break;

            default:
                holder.dayView.setBackgroundResource(0);
                break;
        }

        int dayOfMonth = day.dayOfMonth;

        // Both branches set a colour, so a recycled cell never keeps the previous day's colour.
        if (day.inCurrentMonth) {
            holder.dayView
                    .setTextColor(this.resources.getColor(R.color.Text));
        } else {
            holder.dayView
                    .setTextColor(this.resources.getColor(R.color.noMonth));
        }

        holder.dayView.setText(String.valueOf(dayOfMonth));

        return itemView;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
