/*
 * Records the spinner position picked on the edit-mode screen as the activity's timeoutIndex; a
 * cleared selection keeps the last stored index.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;
import android.widget.AdapterView;

final class EditModeItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final EditModeActivity activity;
	 EditModeItemSelectedListener(EditModeActivity activity) {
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
