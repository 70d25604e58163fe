/*
 * Works on SavingModeActivity's modeIndex, modeName and modeMap, and passes getParent() as the
 * activity to restoreSettings. On confirm, it updates the current-mode label and backgrounds
 * rather than a list, then broadcasts action_change_mode. On cancel, it restores modeIndex from
 * the saved index, with a default of 2, and removes dialog 1.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * onPositive commits the pending mode and onNegative reverts it.
 */
final class SavingModeDialogListener implements DialogCallback {

	final SavingModeActivity activity;
	
	SavingModeDialogListener(SavingModeActivity target) {
		activity = target;
	}

	@Override
	public final void onPositive() {
		// The change time is stamped before the index and name are saved.
		activity.settings.setModeChangeTime(System.currentTimeMillis());
		activity.settings.setCustomUserModeSelectedIndex(activity.modeIndex);
		activity.settings.setCurrentSavingMode(activity.modeName);
		Activity parent = activity.getParent();
		PowerModeHelper.showMessage(activity, activity.getString(R.string.change_mode_toast));
		PowerModeHelper.restoreSettings(
				activity.modeMap, activity.getContentResolver(), parent, 
				activity.audioManager, activity.modeIndex, activity.modeHelper);
		PowerModeHelper.changeCounter = activity.modeHelper;
		PowerModeHelper.startWorker(activity.handler);
		activity.currentModeName.setText(activity.modeName);
		activity.refreshBackgrounds();
		Intent intent = new Intent("action_change_mode");
		activity.sendBroadcast(intent);
	}

	@Override
	public final void onNegative() {
		activity.modeIndex = activity.settings.getCustomUserModeSelectedIndex(2);
		activity.removeDialog(1);
	}

}
