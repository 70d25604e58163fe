/*
 * Selects the saving-mode tab: tabLayout index 3 is set first, then the tab host switches by the
 * tag tab_saving_mode, so both stay in step.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class SavingModeTabClickListener implements View.OnClickListener {
    final BatteryTabActivity activity;

    SavingModeTabClickListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.tabLayout.setIndex(3);
        activity.getTabHost().setCurrentTabByTag("tab_saving_mode");
    }
}
