/*
 * Wraps one reusable MyProgressDialog. The setters record style, cancelability, cancel listener
 * and cancel-button visibility, and show creates the dialog if needed, applies them and displays
 * it. setProgress and dismiss act on that same instance, and all three take the shared lock. The
 * cancel listener is used up by show, so it must be set again before each cancelable show.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.drarivik.kbatterydoctor.ui.MyProgressDialog;
import com.drarivik.kbatterydoctor_jp.R;

public final class ProgressDialogHelper
{
    private DialogInterface.OnCancelListener cancelListener;
    private boolean cancelable;
    private int cancelButtonVisibility;
    private MyProgressDialog dialog;
    private Object lock;
    private int progressStyle;

    public ProgressDialogHelper()
    {
        dialog = null;
        progressStyle = ProgressDialog.STYLE_SPINNER;
        cancelButtonVisibility = View.VISIBLE;
        // A private empty array used only as the monitor for show, setProgress and dismiss.
        lock = new byte[0];
        cancelable = false;
        cancelListener = null;
    }

    public final void hideCancelButton()
    {
        cancelButtonVisibility = View.GONE;
    }

    public final void setProgressStyle(int i)
    {
        progressStyle = i;
    }

    /**
     * A null message makes the whole call a no-op. The message is coloured white through
     * HtmlColorizer before the lock is taken, then rendered as HTML.
     */
    public final void show(Context context, int titleId, String message)
    {
        if(message == null)
        {
            return;
        }
        String coloredMessage = HtmlColorizer.colorize(message, HtmlColor.White);
        synchronized(lock)
        {
            boolean flag;
            if(dialog == null)
            {
                dialog = new MyProgressDialog(context);
            }
            dialog.setProgressStyle(progressStyle);
            if(titleId > 0)
            {
                dialog.setTitle(context.getText(titleId));
            }
            if(coloredMessage != null)
            {
                dialog.setMessage(Html.fromHtml(coloredMessage));
            }
            flag = false;
            // Spinner style is shown as indeterminate. Any other style becomes determinate with a
            // maximum of 100, so setProgress expects a percentage.
            if(progressStyle == ProgressDialog.STYLE_SPINNER)
            {
                flag = true;
            }
            if(flag)
            {
                dialog.setIndeterminate(true);
            } else
            {
                dialog.setIndeterminate(false);
                dialog.setMax(100);
            }
            dialog.setCancelable(cancelable);
            // The Cancel button is added only when a listener was set and the button wasn't
            // hidden. Pressing it goes through DialogCancelListener, whose cancel call reaches
            // that listener.
            if(cancelable)
            {
                dialog.setOnCancelListener(cancelListener);
                if(cancelListener != null && cancelButtonVisibility != View.GONE)
                {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.btn_cancel), new DialogCancelListener(this));
                }
                // Clearing the listener makes it one-shot per show, while cancelable itself stays
                // set for later calls.
                cancelListener = null;
            }
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(cancelButtonVisibility);
        }
    }

    public final void setProgress(int i)
    {
        synchronized(lock)
        {
            if(dialog != null)
            {
                dialog.setProgress(i);
            }
        }
    }

    public final void setOnCancelListener(DialogInterface.OnCancelListener oncancellistener)
    {
        cancelListener = oncancellistener;
    }

    public final void setCancelable(boolean flag)
    {
        cancelable = flag;
    }

    public final void dismiss()
    {
        synchronized(lock)
        {
            if(dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            // Clearing the field makes the next show build a fresh dialog, and until then
            // setProgress has nothing to update.
            dialog = null;
        }
    }

}
