/*
 * Copies the brightness and automatic flag chosen in the brightness dialog onto the activity,
 * lifts low values on some screens, refreshes the shown text and removes dialog 1.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;
import android.util.DisplayMetrics;

/**
 * dialog listener for screen brightness adjust
 */
final class CustomModeBrightnessDialogListener implements DialogInterface.OnClickListener {

	final CustomModeActivity activity;
	 CustomModeBrightnessDialogListener(CustomModeActivity activity) {
    	 this.activity=activity;
     }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        activity.brightness = activity.brightnessDialog.getmNewBrightness();
        activity.brightnessMode = activity.brightnessDialog.getmNewAutomatic();

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // A screen at least 800 px wide or over 480 px tall with density under 1.5 gets a floor of
        // 51; for example 30 on an 800x480 screen at density 1.0 becomes 51.
        if ((metric.widthPixels >= 800 || metric.heightPixels > 480) && metric.density < 1.5
                && activity.brightness < 51) {
            activity.brightness = 51;
        }
        activity.updateBrightnessText();
        activity.removeDialog(1);
    }
}
