/*
 * Moves the selected indicator dot on the maintenance pager. Each page selection marks the
 * pointViews entry at that position as selected and its neighbours as normal. The bound of 16
 * makes 16 the last page index, so pointViews needs 17 entries.
 */
package com.drarivik.kbatterydoctor;

import android.support.v4.view.ViewPager;

import com.drarivik.kbatterydoctor_jp.R;

final class MaintenancePageListener implements ViewPager.OnPageChangeListener {
    final BatteryMaintenanceActivity activity;

    MaintenancePageListener(final BatteryMaintenanceActivity activity) {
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
        // These bound checks keep the neighbour indexes in 0 to 16 on the first and last pages.
        if (position - 1 >= 0) {
            activity.pointViews[position - 1].setBackgroundResource(R.drawable.introduce_normal);
        }
        activity.pointViews[position].setBackgroundResource(R.drawable.introduce_selected);
        if (position + 1 <= 16) {
            activity.pointViews[position + 1].setBackgroundResource(R.drawable.introduce_normal);
        }
    }
}
