/*
 * Stores the spinner position picked on the custom-mode screen as the activity's timeoutIndex;
 * when the selection is cleared, the last stored index stays.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

final class CustomModeItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final CustomModeActivity activity;
	 CustomModeItemSelectedListener(CustomModeActivity activity) {
    	 this.activity=activity;
     }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        activity.timeoutIndex = position;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
