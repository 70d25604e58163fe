/*
 * A ProgressDialog subclass that adds no behaviour of its own, so callers can hold the app's own
 * type.
 */
package com.drarivik.kbatterydoctor.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog (spinner or horizontal bar), shown by ProgressDialogHelper.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
