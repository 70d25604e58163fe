/*
 * When the update progress dialog is cancelled, disables activity.updateListener, the listener the
 * download thread passes to downloadFile and later checks with shouldContinue.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
    final UpdateDialogListener owner;

    UpdateDialogCancelListener(UpdateDialogListener updateDialogListener) {
        owner = updateDialogListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The download thread clears the listener when it ends, which may be just before this.
        DownloadProgressListener listener = owner.activity.updateListener;
        if (listener != null)
            listener.setEnabled(false);
    }
}
