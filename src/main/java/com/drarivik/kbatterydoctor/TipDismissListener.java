/*
 * A tap sets the activity's tipDismissed flag and hides the tapped view itself with GONE, so the
 * listener works for whichever view it is attached to.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

/**
 * Tapping the tab tip hides it for good (TabChangeListener shows it on the charging tab until then).
 */
final class TipDismissListener implements View.OnClickListener {
    final BatteryTabActivity activity;

    TipDismissListener(BatteryTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tipDismissed = true;
        view.setVisibility(View.GONE);
    }
}
