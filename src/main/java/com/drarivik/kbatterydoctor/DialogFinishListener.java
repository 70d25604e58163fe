/*
 * View click handler that asks its AutoUpdateNoticeDialog to finish; it keeps no state of its own
 * besides that reference.
 */
package com.drarivik.kbatterydoctor;

import android.view.View;

final class DialogFinishListener implements View.OnClickListener {
    final AutoUpdateNoticeDialog dialog;

    DialogFinishListener(AutoUpdateNoticeDialog autoUpdateNoticeDialog) {
        dialog = autoUpdateNoticeDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.finish();
    }
}
