/*
 * Routes taps on the mode list. The last row, the add entry, opens CustomModeActivity. The
 * currently selected mode opens CustomModeDetailActivity. Any other row becomes selected, its
 * settings are captured into dialogMap, and dialog 1 opens so the user can confirm.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ModeItemClickListener implements AdapterView.OnItemClickListener {
	
	final SavingModeListActivity activity;
	
	ModeItemClickListener(SavingModeListActivity target) {
		activity = target;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// With 5 rows, position 4 is the add entry.
		if (position + 1 == activity.modeList.size()) {
			// This reuses the activity's own launching intent, so its existing extras travel along
			// with the added position.
			Intent intent = activity.getIntent();
			intent.setClass(activity, CustomModeActivity.class);
			intent.putExtra("saving_mode_position", position);
			activity.startActivity(intent);
		} else {
			if (position == activity.selectedIndex) {
				Intent intent = activity.getIntent();
				intent.setClass(activity, CustomModeDetailActivity.class);
				intent.putExtra("saving_mode_position", position);
				intent.putExtra("saving_mode_name", (String) activity.modeList.get(position));
				activity.startActivity(intent);
			} else {
				// The selection moves before the user confirms; ModeNameDialogListener.onNegative
				// restores it on cancel.
				activity.selectedIndex = position;
				// The snapshot is taken for the new index; ModeNameDialogListener.onPositive
				// passes dialogMap to restoreSettings.
				activity.dialogMap = PowerModeHelper.captureModeSettings(
						activity.getContentResolver(), activity,
						activity.audioManager, activity.selectedIndex);
				activity.showDialog(1);
			}
		}
	}

}
