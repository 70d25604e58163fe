/*
 * Click listener that flips the activity's enabled flag on the low_mode_switch view, swaps the
 * switch background between the open and close drawables, then refreshes the dependent views.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

final class LowModeClickListener implements View.OnClickListener {
	final LowInteModeActivity activity;

	LowModeClickListener(LowInteModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.low_mode_switch:
			// The flag is flipped first so that both the background and updateViewsEnabled see the
			// new state; clicks on other ids are ignored.
			activity.enabled = !activity.enabled;
			activity.switchView
					.setBackgroundResource(activity.enabled ? R.drawable.open
							: R.drawable.close);
			activity.updateViewsEnabled();
		}
	}
}
