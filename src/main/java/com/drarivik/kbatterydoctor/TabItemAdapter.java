/*
 * Supplies a fixed number of list rows, each a newly built TextView showing a feedbackWays entry
 * with the matching feedbackIcons drawable on its left. getItem and getItemId return placeholders,
 * so callers can rely only on the position.
 */
package com.drarivik.kbatterydoctor;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class TabItemAdapter extends BaseAdapter {
    final BatteryTabActivity activity;
	private int count;
	
	public TabItemAdapter(BatteryTabActivity activity, int _count) {
        this.activity = activity;
		count = _count;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call allocates a fresh view.
		TextView item = new TextView(activity);
		
		// position indexes both feedbackWays and feedbackIcons, so each array needs at least count
		// entries.
		item.setText(activity.feedbackWays[position]);
		item.setTextSize(24);
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		item.setGravity(Gravity.CENTER_VERTICAL);
		// Sizes are given in dp and converted to pixels by density. At density 2.0 the row is at
		// least 130 pixels tall, with 30-pixel side padding and a 30-pixel icon gap.
		item.setMinHeight((int)(65*activity.getResources().getDisplayMetrics().density));
		item.setTextColor(Color.BLACK);
		item.setCompoundDrawablesWithIntrinsicBounds(activity.feedbackIcons[position], 0, 0, 0);
		item.setPadding((int)(15*activity.getResources().getDisplayMetrics().density), 0, (int)(15*activity.getResources().getDisplayMetrics().density), 0);
		item.setCompoundDrawablePadding((int)(15*activity.getResources().getDisplayMetrics().density));
		return item;
	}
}
