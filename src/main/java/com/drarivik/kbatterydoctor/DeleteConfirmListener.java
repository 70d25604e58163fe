package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Deletes the mode at pendingIndex, which the adapter never sets to the add row or the selected
 * mode.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final SavingModeListActivity activity;
	
	DeleteConfirmListener(SavingModeListActivity target) {
		activity = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int start = activity.pendingIndex;
    	// Removing a row above the selection shifts the selected mode up by one. Example: selected
    	// 5, deleting 3 gives 4.
    	if (start < activity.selectedIndex) {
    		activity.selectedIndex = activity.selectedIndex - 1;
    		activity.settings.setCustomUserModeSelectedIndex(activity.selectedIndex);
    	}
    	for (int i = start; i < activity.modeList.size(); ++i) {
    		// move the settings of each following mode down by one slot
    		PowerModeHelper.copyModeSettings(activity.settings, i, i + 1);
        }
	    // After shifting, the slot at the old list size is cleared.
	    activity.settings.removeIndexSettings(activity.modeList.size());
	    activity.modeList.remove(start);
	    activity.adapter.notifyDataSetChanged();
		activity.adapter.notifyDataSetInvalidated();
		// If the deleted mode was the linked one, the link falls back to index 2 and the default
		// mode name. A link below the deleted row moves up with its mode, as the selection does.
		if (activity.settings.getThirdModePosition() == start) {
	    	activity.settings.setThirdModePosition(2);
	    	activity.settings.setThirdModeName(activity.getString(R.string.defualt_mode));
	    } else if (activity.settings.getThirdModePosition() > start) {
	    	activity.settings.setThirdModePosition(activity.settings.getThirdModePosition() - 1);
	    }
	}

}
