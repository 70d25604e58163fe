/*
 * Opens the settings page: tabLayout index 5 and TabHost tag tab_setting are set together and must
 * keep pointing at the same tab.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;

    SettingClickListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.tabLayout.setIndex(5);
        activity.getTabHost().setCurrentTabByTag("tab_setting");
    }
}
