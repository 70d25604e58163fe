/*
 * Feeds the power-usage list, where each row shows the name, icon, percentage bar and percentage
 * text for one BatterySipper in the activity's mUsageList. Rows read the activity's per-position
 * mIcons and mNames arrays and fill a slot through getNameIcon the first time that position is
 * drawn. Inflated rows are reused through ViewHolder tags.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.kbatterydoctor_jp.R;

import java.text.DecimalFormat;

class PowerUsageListAdapter extends BaseAdapter {
    final PowerUsageSummaryListActivity activity;

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private DecimalFormat mDF = null;

    PowerUsageListAdapter(PowerUsageSummaryListActivity powerUsageSummaryListActivity, Context context) {
        this.activity = powerUsageSummaryListActivity;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDF = new DecimalFormat("##0.0");
    }

    @Override
    public int getCount() {
        // While a refresh is running, the list and the per-row arrays are being rebuilt. Reporting
        // zero rows keeps the ListView from asking for positions that may not match them.
        return activity.mRefreshLock ? 0 : activity.mUsageList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.mUsageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
        // and tagged.
        if (convertView == null) {
            itemView = mInflater.inflate(R.layout.activity_list_item_powergauge, null);
            viewHolder = new ViewHolder(activity, itemView);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        BatterySipper batterySipper = (BatterySipper) activity.mUsageList.get(position);
        // Names and icons are resolved lazily on first display, and a null icon slot marks a
        // position that has not been resolved yet.
        if (activity.mIcons[position] == null) {
            activity.getNameIcon(batterySipper.name, batterySipper.mUid, batterySipper.iconId, position);
        }
        viewHolder.titleView.setText(activity.mNames[position]);
        // getNameIcon can leave the icon null, and does for a negative uid. Storing the stock app
        // icon here also stops the lookup from repeating for this row.
        if (activity.mIcons[position] == null) {
            activity.mIcons[position] = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        viewHolder.appIcon.setImageDrawable(activity.mIcons[position]);
        final PercentageBar powerBar = new PercentageBar();
        powerBar.bar = mContext.getResources().getDrawable(R.drawable.progress_fg);
        viewHolder.appGauge.setImageDrawable(powerBar);
        // Share of total drain, clamped so the text stays between 0.1 and 99.0. For example,
        // mValue 0.05 of 100 gives 0.05, shown as 0.1, and mValue 99.6 of 100 gives 99.6, shown as
        // 99.0.
        double percentOfTotal = batterySipper.mValue / activity.mTotalPower * 100;

        if (percentOfTotal < .1)
            percentOfTotal = .1;
        if (percentOfTotal >= 99)
            percentOfTotal = 99.;
        powerBar.percent = percentOfTotal;
        viewHolder.percentView.setText(activity.getString(R.string.percentage_value, mDF.format(percentOfTotal)));
        return itemView;
    }
}
