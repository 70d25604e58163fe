/*
 * Toggles an app's white-list membership when its row is tapped. The row's AppViewHolder tag
 * supplies the checkbox and package name, the checkbox state decides add or remove, and
 * saveWhiteList is called after every tap.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

final class WhiteListItemClickListener implements AdapterView.OnItemClickListener {
    final CleanWhiteListActivity activity;
    WhiteListItemClickListener(CleanWhiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppViewHolder viewHold = (AppViewHolder) view.getTag();
        if (viewHold.checkBox.isChecked()) {
            activity.whiteAppList.remove(viewHold.packageName);
            viewHold.checkBox.setChecked(false);
        } else {
            // The contains check keeps a package from being added twice.
            if (!activity.whiteAppList.contains(viewHold.packageName)) {
                activity.whiteAppList.add(viewHold.packageName);
            }
            viewHold.checkBox.setChecked(true);
        }
        activity.saveWhiteList();
    }
}
