/*
 * Confirm and cancel callbacks for the mode-switch dialog of SavingModeListActivity. On confirm,
 * it saves the change time, selectedIndex and mode name to settings and refreshes the list. It
 * then applies the dialogMap snapshot through PowerModeHelper, publishes modeHelper as the static
 * changeCounter and starts the worker on the activity's handler. Finally it sets the window
 * brightness and broadcasts action_change_mode. On cancel, it restores selectedIndex from the
 * saved index, with 2 as the default, and removes dialog 1.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor_jp.R;

final class ModeNameDialogListener implements DialogCallback {

	final SavingModeListActivity activity;

	ModeNameDialogListener(SavingModeListActivity target) {
		activity = target;
	}

	@Override
	public final void onPositive() {
		activity.settings.setModeChangeTime(System.currentTimeMillis());
		activity.settings.setCustomUserModeSelectedIndex(activity.selectedIndex);
		activity.settings
				.setCurrentSavingMode((String) activity.modeList.get(activity.selectedIndex));

		activity.adapter.notifyDataSetChanged();
		activity.adapter.notifyDataSetInvalidated();
		Activity parent = activity;
		PowerModeHelper.showMessage(activity, activity.getString(R.string.change_mode_toast));
		PowerModeHelper.restoreSettings(activity.dialogMap,
				activity.getContentResolver(), parent,
				activity.audioManager, activity.selectedIndex,
				activity.modeHelper);
		PowerModeHelper.changeCounter = activity.modeHelper;
		PowerModeHelper.startWorker(activity.handler);
		// The brightness rule matches ModeChangeReceiver: the system brightness when auto mode is
		// off, and 28 otherwise.
		if (!DeviceUtils.isAutoBrightnessEnabled(activity.getContentResolver())) {
        	DeviceUtils.setActivityBrightness(activity,
        			DeviceUtils.getScreenBrightness(activity.getContentResolver()));
        } else {
        	DeviceUtils.setActivityBrightness(activity, 28);
        }
		Intent intent = new Intent("action_change_mode");
		activity.sendBroadcast(intent);
	}

	@Override
	public final void onNegative() {
		activity.selectedIndex = activity.settings.getCustomUserModeSelectedIndex(2);
		activity.removeDialog(1);
	}

}
