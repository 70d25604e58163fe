/*
 * Applies a power mode when the detail screen's button is tapped, unless the last apply was within
 * five minutes. It shows a message naming the mode, applies the mode at modePosition, stores the
 * time, then starts a mode worker on the activity's handler. Reached from the status page, it
 * passes 20, records index 0 and the super mode, and opens BatteryTabActivity with action
 * go_saving_mode; otherwise it passes 500, first recording the default mode when no custom index
 * is stored.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

final class CustomModeDetailClickListener implements View.OnClickListener {

	
	final CustomModeDetailActivity activity;
	 CustomModeDetailClickListener(CustomModeDetailActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void onClick(View v) {
        // The stored value is the currentTimeMillis stamp saved by setOptimizationInterval below,
        // so the difference is elapsed milliseconds.
        final long lastOptimizeTime = activity.preferences.getOptimizationInterval();
        final long currentTime = System.currentTimeMillis();
        // 300000 ms is five minutes; a stamp taken 200000 ms ago gives 200000 <= 300000, so only
        // the toast appears and nothing is applied.
        if (currentTime - lastOptimizeTime <= 300000L) {
            Toast.makeText(activity, activity.getString(R.string.optimization_interval), Toast.LENGTH_LONG).show();
        } else {
            PowerModeHelper.showMessage(activity, activity.getString(R.string.mode_optimization, activity.getIntent().getStringExtra("saving_mode_name")));
            PowerModeHelper.applyMode(activity.getApplicationContext(), activity.modePosition);
            activity.preferences.setOptimizationInterval(System.currentTimeMillis());
            if (activity.fromStatusPage) {
                if (activity.savingScore > 0.0F) {
                    PowerModeHelper.startModeWorker(activity.handler, 20);
                } else {
                    PowerModeHelper.startModeWorker(activity.handler, 20);
                }
                activity.preferences.setCustomUserModeSelectedIndex(0);
                activity.preferences.setCurrentSavingMode(activity.getString(R.string.super_mode));
                Intent intent = new Intent(activity, BatteryTabActivity.class);
                intent.setAction("go_saving_mode");
                activity.startActivity(intent);
            }

            else {
                // -1 is the default returned when no index is stored, so an existing index is kept
                // and only an unset one becomes 2.
                if (-1 == activity.preferences.getCustomUserModeSelectedIndex(-1))
                {
                    activity.preferences.setCustomUserModeSelectedIndex(2);
                    activity.preferences.setCurrentSavingMode(activity.getString(R.string.defualt_mode));
                }

                if (activity.savingScore > 0.0F) {
                    PowerModeHelper.startModeWorker(activity.handler, 500);
                } else {
                    PowerModeHelper.startModeWorker(activity.handler, 500);
                }
            }
        }
    }
}
