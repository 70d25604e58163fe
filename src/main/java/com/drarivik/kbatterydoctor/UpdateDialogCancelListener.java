package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
    final UpdateDialogListener owner;

    UpdateDialogCancelListener(UpdateDialogListener updateDialogListener) {
        owner = updateDialogListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        owner.activity.updateListener.setEnabled(false);
    }
}
