/*
 * Restyles the tab bar after the host changes tab: the new tab's icon and label get the pressed
 * look, the previously recorded tab gets the normal look, and selectedIndex moves to the new tab.
 * The tip view is hidden on every change and shown again only on tab 1 while tipDismissed is
 * false.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.animatetab.AnimateTabListener;
import com.drarivik.kbatterydoctor_jp.R;

final class TabChangeListener implements AnimateTabListener {
    final BatteryTabActivity activity;

    TabChangeListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onTabChanged() {
        int currentTab = activity.getTabHost().getCurrentTab();

        activity.tipView.setVisibility(View.GONE);
        activity.tipView.setVisibility(View.GONE);
        // Each tab cell is a LinearLayout whose child 0 is the icon and child 1 the label, and
        // both icon arrays are indexed by tab position.
        LinearLayout linearLayout = (LinearLayout) activity.tabLayout.getChildAt(currentTab);
        ((ImageView) linearLayout.getChildAt(0)).setImageResource(activity.pressedTabIcons[currentTab]);
        ((TextView) linearLayout.getChildAt(1)).setTextColor(activity.getResources().getColor(R.color.tab_pressed_font_color));
        linearLayout = (LinearLayout) activity.tabLayout.getChildAt(activity.selectedIndex);
        ((ImageView) linearLayout.getChildAt(0)).setImageResource(activity.normalTabIcons[activity.selectedIndex]);
        ((TextView) linearLayout.getChildAt(1)).setTextColor(activity.getResources().getColor(R.color.tab_normal_font_color));
        activity.selectedIndex = currentTab;
        switch (currentTab) {
            case 1:
                if (!activity.tipDismissed) {
                    activity.tipView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
