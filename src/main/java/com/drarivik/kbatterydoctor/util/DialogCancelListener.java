/*
 * Click handler for ProgressDialogHelper's negative button. cancel runs before dismiss so that the
 * OnCancelListener set on the dialog is notified first.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.DialogInterface;

final class DialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProgressDialogHelper owner;

    DialogCancelListener(ProgressDialogHelper progressdialoghelper)
    {
        owner = progressdialoghelper;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        dialoginterface.dismiss();
    }
}
