/*
 * Handles taps on a calendar grid cell: it reads the cell from the grid's CalendarAdapter and
 * combines the cell's day with the year and month held by chargeRecordManager. It then shows that
 * day's charge records through ChargeRecordActivity.showChargeInfo.
 */
package com.drarivik.kbatterydoctor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.kbatterydoctor.chargerecord.CalendarAdapter;
import com.drarivik.kbatterydoctor.chargerecord.CalendarDay;

import java.util.ArrayList;

final class ChargeRecordItemClickListener implements AdapterView.OnItemClickListener {
    final ChargeRecordActivity activity;
    ChargeRecordItemClickListener(ChargeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the grid is backed by a CalendarAdapter; any other adapter throws
        // ClassCastException.
        CalendarAdapter adapter = (CalendarAdapter)parent.getAdapter();
        // As in ChargeRecordChartTapListener, cells outside the month are ignored: their day
        // number does not belong to the month shown.
        CalendarDay todayItem = adapter.getDayItem(position);
        if (!todayItem.isValid()) {
            return;
        }
        
        int todayYear = activity.chargeRecordManager.getYear();
        int todayMonth = activity.chargeRecordManager.getMonth();
        int todayDay = todayItem.getDay();
        
        // buildDetailText renders the record list into one string, which is passed in a Bundle
        // under "chargeinfo"; days with no records open nothing.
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
