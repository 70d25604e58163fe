package com.drarivik.kbatterydoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

/**
 * Applies mode additions and renames sent from the add and edit screens, then persists the names.
 */
final class ModeListReceiver extends BroadcastReceiver {

	final SavingModeListActivity activity;

	ModeListReceiver(SavingModeListActivity target) {
		activity = target;
	}

	final void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_add_edit_mode");
		context.registerReceiver(this, filter);
	}

	final void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context mContext, Intent intent) {
		String action = intent.getAction();
		if (action.equals("action_add_edit_mode")) {
			String modeType = intent.getStringExtra("extra_mode_type");
			String modeName = intent.getStringExtra("custom_mode_name");
			// Both extras are required; a broadcast missing either changes nothing.
			if (modeType == null || modeName == null) {
				return;
			}
			if(modeType.equals("extra_add_mode")){
				//1.add new custom mode item
				activity.modeList.add(activity.modeList.size() - 1, intent.getStringExtra("custom_mode_name"));
				//2.set selection to new mode
				activity.selectedIndex = activity.modeList.size() - 2;// the new mode sits just before the trailing add item
				activity.getListView().setSelection(activity.selectedIndex);
				//3.change activity to new mode
				activity.settings.setCustomUserModeSelectedIndex(activity.selectedIndex);
				activity.settings.setCurrentSavingMode(intent.getStringExtra("custom_mode_name"));
				
				activity.adapter.notifyDataSetChanged();
				activity.adapter.notifyDataSetInvalidated();
			}else if(modeType.equals("extra_edit_mode")){
				// A missing position defaults to 2.
				int position = intent.getIntExtra("saving_mode_position",2);
				if (position < 0 || position >= activity.modeList.size() - 1) {
					// only existing modes can be edited, not the trailing add item
					return;
				}
				//1.edit new custom mode item
				activity.modeList.remove(position);
				activity.modeList.add(position, intent.getStringExtra("custom_mode_name"));
				//2.set selection to item
				activity.selectedIndex = position;
				activity.getListView().setSelection(activity.selectedIndex);
				//3.change activity to new mode
				activity.settings.setCustomUserModeSelectedIndex(activity.selectedIndex);
				activity.settings.setCurrentSavingMode(intent.getStringExtra("custom_mode_name"));
				
				activity.adapter.notifyDataSetChanged();
				activity.adapter.notifyDataSetInvalidated();
			}
			// Runs for both add and edit, and also for an unknown mode type.
			DeviceUtils.saveProcessNames(activity.modeList,activity.settings);
			mContext.sendBroadcast(new Intent("action_change_mode"));
		}
	}

}
