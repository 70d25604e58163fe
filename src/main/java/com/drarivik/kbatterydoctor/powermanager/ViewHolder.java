/*
 * Caches the four child views of one power-usage row, so PowerUsageListAdapter.getView can refill
 * a recycled row without repeating the findViewById lookups.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

class ViewHolder {
    final PowerUsageSummaryListActivity activity;
    public final TextView percentView;
    public final ImageView appGauge;
    public final ImageView appIcon;
    public final TextView titleView;

    /**
     * v must come from a layout with percent, appGauge, appIcon and title ids; any missing id
     * leaves that field null.
     */
    public ViewHolder(PowerUsageSummaryListActivity powerUsageSummaryListActivity, View v) {
        this.activity = powerUsageSummaryListActivity;
        percentView = (TextView) v.findViewById(R.id.percent);
        appGauge = (ImageView) v.findViewById(R.id.appGauge);
        appIcon = (ImageView) v.findViewById(R.id.appIcon);
        titleView = (TextView) v.findViewById(R.id.title);
    }
}
