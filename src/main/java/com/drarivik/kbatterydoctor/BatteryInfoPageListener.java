/*
 * Keeps the battery info pager's header in step with the page shown. On each selection it sets
 * dateView from getPageDateText for that page, marks the matching indicator dot as selected and
 * resets the dots on either side. It works with three pages, indexes 0 to 2, one entry in
 * pointViews each.
 */
package com.drarivik.kbatterydoctor;

import android.support.v4.view.ViewPager;

import com.drarivik.kbatterydoctor_jp.R;

final class BatteryInfoPageListener implements ViewPager.OnPageChangeListener {
    final BatteryInfoActivity activity;

    BatteryInfoPageListener(final BatteryInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public final void onPageSelected(final int position) {
        // A position outside 0 to 2 leaves the date text unchanged.
        if (position == 0) {
            activity.dateView.setText(BatteryInfoActivity.getPageDateText(activity, 0));
        } else {
            if (1 == position) {
                activity.dateView.setText(BatteryInfoActivity.getPageDateText(activity, 1));
            } else {
                if (2 == position) {
                    activity.dateView.setText(BatteryInfoActivity.getPageDateText(activity, 2));
                }
            }
        }
        // Only the direct neighbours are reset, which covers a selection that moves by one page;
        // the bound of 2 is the last page index.
        if (position - 1 >= 0) {
            activity.pointViews[position - 1].setBackgroundResource(R.drawable.batteryinfo_point_normal);
        }
        activity.pointViews[position].setBackgroundResource(R.drawable.batteryinfo_point_selected);
        if (position + 1 <= 2) {
            activity.pointViews[position + 1].setBackgroundResource(R.drawable.batteryinfo_point_normal);
        }
    }
}
