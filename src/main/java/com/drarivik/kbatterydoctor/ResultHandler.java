/*
 * Handler that completes a power-mode task on its looper thread. For message codes 0 to 3 it
 * dismisses PowerModeHelper.notifier when present, shows a long toast, and removes the managed
 * dialog whose id was given at construction. Codes 1 to 3 also finish the activity, codes 1 and 2
 * also broadcast action_add_edit_mode, and other codes are ignored.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

final class ResultHandler extends Handler {
	final Activity activity;
	final int dialogId;

	ResultHandler(Activity activity, int dialogId) {
		super();
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public final void handleMessage(Message msg) {
		// PowerModeHelper.taskArg and taskMode are read when the message is handled, so they must
		// already hold the task's values by then.
		switch (msg.what) {
		// Code 0 names the current saving mode from preferences, defaulting to the super_mode
		// string, and keeps the activity open; code 3 does the same and then finishes the
		// activity.
		case 0:
			if (PowerModeHelper.notifier != null) {
				PowerModeHelper.notifier.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getString(
							R.string.mode_optimization_result1,
							PreferenceStore.getInstance(activity)
									.getCurrentSavingMode(
											activity.getString(R.string.super_mode))),
					Toast.LENGTH_LONG).show();
			activity.removeDialog(dialogId);
			break;
		case 3:
			if (PowerModeHelper.notifier != null) {
				PowerModeHelper.notifier.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getString(
							R.string.mode_optimization_result1,
							PreferenceStore.getInstance(activity)
									.getCurrentSavingMode(
											activity.getString(R.string.super_mode))),
					Toast.LENGTH_LONG).show();
			activity.removeDialog(dialogId);
			activity.finish();
			break;
		// Code 2 reports an edited mode with extra_edit_mode, the mode name and its position; code
		// 1 reports an added mode with extra_add_mode and the name, without a position.
		case 2:
			if (PowerModeHelper.notifier != null) {
				PowerModeHelper.notifier.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getString(R.string.mode_optimization_result1,
							PowerModeHelper.taskArg), Toast.LENGTH_LONG)
					.show();
			activity.removeDialog(dialogId);
			Intent editIntent = new Intent("action_add_edit_mode");
			editIntent.setAction("action_add_edit_mode");
			editIntent.putExtra("extra_mode_type", "extra_edit_mode");
			editIntent.putExtra("custom_mode_name", PowerModeHelper.taskArg);
			editIntent.putExtra("saving_mode_position", PowerModeHelper.taskMode);
			activity.sendBroadcast(editIntent);
			activity.finish();
			break;
		case 1:
			if (PowerModeHelper.notifier != null) {
				PowerModeHelper.notifier.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getString(R.string.mode_optimization_result1,
							PowerModeHelper.taskArg), Toast.LENGTH_LONG)
					.show();
			activity.removeDialog(dialogId);
			Intent addIntent = new Intent("action_add_edit_mode");
			addIntent.setAction("action_add_edit_mode");
			addIntent.putExtra("extra_mode_type", "extra_add_mode");
			addIntent.putExtra("custom_mode_name", PowerModeHelper.taskArg);
			activity.sendBroadcast(addIntent);
			activity.finish();
			break;
		}
	}
}
