/*
 * Shows the power usage page by setting the tab bar to index 4 and the TabHost to tag
 * tab_power_usage; the index and the tag must name the same page.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class PowerUsageClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;

    PowerUsageClickListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.tabLayout.setIndex(4);
        activity.getTabHost().setCurrentTabByTag("tab_power_usage");
    }
}
