/*
 * Feeds the monthly-totals list: each row shows year-month, the total followed by 分, and a
 * PercentageBar gauge scaled against the largest month.
 */
package com.drarivik.kbatterydoctor.chargerecord.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.powermanager.PercentageBar;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.Calendar;

public final class ChargerecordListAdapter extends BaseAdapter {
	final ChargerecordInfoActivity activity;

	public ChargerecordListAdapter(ChargerecordInfoActivity chargerecordInfoActivity,
			Context context, ArrayList data) {
		this.activity = chargerecordInfoActivity;
		inflater = LayoutInflater.from(context);
		records = data;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * When convertView is given, its ChargerecordViewHolder is taken back from the tag; otherwise
	 * the row is inflated and its views are cached in a new holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChargerecordViewHolder holder;
		if (convertView == null) {
			holder = new ChargerecordViewHolder(activity);
			convertView = inflater.inflate(R.layout.chargerecordlistitem, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.datetest);
			holder.timeView = (TextView) convertView.findViewById(R.id.timetest);
			holder.gaugeView = (ImageView) convertView.findViewById(R.id.appGauge);
			convertView.setTag(holder);
		} else {
			holder = (ChargerecordViewHolder) convertView.getTag();
		}

		// A new PercentageBar is created on every call and set as the gauge image.
		holder.gauge = new PercentageBar();
		holder.gauge.bar = convertView.getResources().getDrawable(R.drawable.progress_fg);
		holder.gaugeView.setImageDrawable(holder.gauge);

		// The maximum is recomputed over all records on each call; records must not be empty, and
		// that holds because the activity sets this adapter only for a non-empty list.
		long max = (Long) records.get(0);
		for (int i = 0; i < records.size(); i++) {
			if ((Long) records.get(i) > max) {
				max = (Long) records.get(i);
			}
		}
		long totaltime = (Long) records.get(position);
		// Math.max avoids dividing by zero when all totals are 0, and results below 0.1 are raised
		// to 0.1. Totals [120, 60] give 100 for row 0 and 50 for row 1.
		double percent = (double) totaltime / Math.max(max, 1) * 100;//求百分比
		if (percent<0.1d) {percent = 0.1d;}
		int presentYear = Calendar.getInstance().get(Calendar.YEAR);
		// Row 0 is the current month, so with currentMonth 4 row 1 shows "04". The current year
		// always applies because the list never goes back past January.
		int monthNumber= activity.currentMonth+1-position;
		String month = monthNumber<10 ? "0"+String.valueOf(monthNumber) : String.valueOf(monthNumber);
		holder.gauge.setPercent(percent);
		holder.dateView.setText(presentYear + "-" + month);
		holder.timeView.setText(String.valueOf(totaltime) + "分");
		return convertView;
	}

	private LayoutInflater inflater;
	private ArrayList records;
}
