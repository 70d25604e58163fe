/*
 * Closes ScreenSaverActivity when the view with id unclock is clicked; clicks on any other view
 * are ignored.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

final class ScreenSaverClickListener implements View.OnClickListener {
	
	final ScreenSaverActivity activity;
	
	ScreenSaverClickListener(ScreenSaverActivity target) {
		activity = target;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.unclock:
			activity.finish();
			break;
		}
	}

}
