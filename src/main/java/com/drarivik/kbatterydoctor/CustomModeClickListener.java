/*
 * Routes a click on the custom-mode screen by view id. A toggle row inverts one boolean on
 * CustomModeActivity and redraws its indicator from that new value. The brightness row opens
 * dialog 1, save hands the activity to the static saveMode, and cancel finishes the screen.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Taps on the custom-mode rows. Each toggle row flips its flag on the activity and shows the open
 * or close image. The values reach saveMode only through the save button.
 */
final class CustomModeClickListener
    implements View.OnClickListener {

	
	/**
	 * The activity owns every flag and indicator view that the cases read and write; the listener
	 * keeps no state of its own.
	 */
	final CustomModeActivity activity;
	 CustomModeClickListener(CustomModeActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onClick(View v) {
        // An id not listed here falls to default and does nothing, so giving this listener to any
        // other view is harmless.
        switch (v.getId()) {
            case R.id.mobile_setting_relative: {
                // The drawable is picked from the already inverted flag, so it shows the new
                // state; a second tap returns both the flag and the image to where they started.
                activity.mobileOn = !activity.mobileOn;
                activity.mobileValue.setBackgroundResource(activity.mobileOn ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.wifi_setting_relative: {
                activity.wifiOn = !activity.wifiOn;
                activity.wifiValue.setBackgroundResource(activity.wifiOn ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.bluetooth_relative: {
                activity.bluetoothOn = !activity.bluetoothOn;
                activity.bluetoothValue.setBackgroundResource(activity.bluetoothOn ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.automatic_sync_relative: {
                activity.syncOn = !activity.syncOn;
                activity.syncValue.setBackgroundResource(activity.syncOn ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.vibrator_relative: {
                activity.vibratorOn = !activity.vibratorOn;
                activity.vibratorValue.setBackgroundResource(activity.vibratorOn ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.feedback_relative: {
                activity.feedbackOn = !activity.feedbackOn;
                activity.feedbackValue
                        .setBackgroundResource(activity.feedbackOn ? R.drawable.open : R.drawable.close);
                break;
            }
            case R.id.screen_light_relative: {
                // Dialog 1 is later removed by CustomModeBrightnessDialogListener after a choice,
                // or by CustomModeDialogCancelListener on cancel, so each tap builds it anew.
                activity.showDialog(1);
                break;
            }
            case R.id.save_button:
                // saveMode is called statically with this activity as its argument, and the
                // toggled flags take effect only from here.
                CustomModeActivity.saveMode(activity);
                break;
            case R.id.cancel_button:
                // Cancel finishes the activity without calling saveMode, so toggled values
                // are dropped.
                activity.finish();
                break;
            default:

                break;
        }
    }
}
