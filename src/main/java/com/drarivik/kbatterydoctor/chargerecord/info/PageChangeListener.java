/*
 * Updates the week summary text and the four indicator dots when the week pager changes page,
 * reading weekTotals, weekLabels and pointViews from the activity.
 */
package com.drarivik.kbatterydoctor.chargerecord.info;

import android.support.v4.view.ViewPager;

import com.drarivik.kbatterydoctor_jp.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final ChargerecordInfoActivity activity;

	PageChangeListener(ChargerecordInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {
		// Page 3 is the current week and uses a text without a date range; the other pages include
		// the label built by buildWeekData.
		if (position != 3) {
			activity.weekTotalView.setText(activity.getString(R.string.charge_record_week_total2,
					activity.weekLabels[position], activity.weekTotals[position]));
		} else {
			activity.weekTotalView.setText(activity.getString(R.string.charge_record_week_total1, activity.weekTotals[position]));
		}

		// Only the neighbouring dots are reset to normal, and the guards keep every index within 0
		// to 3.
		if (position - 1 >= 0) {
			activity.pointViews[position - 1]
					.setBackgroundResource(R.drawable.batteryinfo_point_normal);
		}
		activity.pointViews[position]
				.setBackgroundResource(R.drawable.batteryinfo_point_selected);
		if (position + 1 <= 3)
			activity.pointViews[position + 1]
					.setBackgroundResource(R.drawable.batteryinfo_point_normal);
	}
}
