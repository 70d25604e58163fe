/*
 * Routes a click on the edit-mode screen by view id. Each toggle case inverts one boolean on
 * EditModeActivity and draws its switch from that new value. The brightness row opens dialog 1,
 * save passes the activity to the static saveMode, and cancel finishes the screen.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Taps on the edit-mode rows. Each toggle row flips its flag and redraws its switch as open or
 * close. The flags reach saveMode only when save_button is tapped.
 */
final class EditModeClickListener
    implements View.OnClickListener {

	
	/**
	 * The activity owns every flag and switch view touched here; the listener holds only this
	 * reference, so all state lives on the activity.
	 */
	final EditModeActivity activity;
	 EditModeClickListener(EditModeActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onClick(View v) {
        // Any id without a case reaches default and does nothing, so a view wired to this listener
        // by mistake causes no change.
        switch (v.getId()) {
            case R.id.mobile_setting_relative: {
                // The drawable is chosen after the flip, so it matches the new flag; tapping twice
                // brings both the flag and the image back to their first state.
                activity.mobileEnabled = !activity.mobileEnabled;
                activity.mobileSettingValue.setBackgroundResource(activity.mobileEnabled ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.wifi_setting_relative: {
                activity.wifiEnabled = !activity.wifiEnabled;
                activity.wifiSettingValue.setBackgroundResource(activity.wifiEnabled ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.bluetooth_relative: {
                activity.bluetoothEnabled = !activity.bluetoothEnabled;
                activity.bluetoothValue.setBackgroundResource(activity.bluetoothEnabled ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.automatic_sync_relative: {
                activity.automaticSyncEnabled = !activity.automaticSyncEnabled;
                activity.automaticSyncValue.setBackgroundResource(activity.automaticSyncEnabled ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.vibrator_relative: {
                activity.vibratorEnabled = !activity.vibratorEnabled;
                activity.vibratorValue.setBackgroundResource(activity.vibratorEnabled ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.feedback_relative: {
                activity.feedbackEnabled = !activity.feedbackEnabled;
                activity.feedbackValue
                        .setBackgroundResource(activity.feedbackEnabled ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.screen_light_relative: {
                // Dialog 1 is removed again by EditModeBrightnessDialogListener after a choice or
                // by EditModeDialogCancelListener on cancel, so each tap shows a newly built
                // dialog.
                activity.showDialog(1);
                break;
            }
            case R.id.save_button:
                // saveMode is static and receives this activity; only this call carries the
                // toggled flags beyond the screen.
                EditModeActivity.saveMode(activity);
                break;
            case R.id.cancel_button:
                // Cancel finishes the activity without calling saveMode, so toggled values are
                // discarded.
                activity.finish();
                break;
            default:

                break;
        }
    }
}
