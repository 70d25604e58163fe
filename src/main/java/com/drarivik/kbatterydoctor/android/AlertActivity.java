/*
 * Creates the AlertController and an empty AlertParams in onCreate. Subclasses must call
 * super.onCreate before touching alertParams or calling setupAlert. The controller is given this
 * activity and its window.
 */
package com.drarivik.kbatterydoctor.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.internal.app.AlertController;

/**
 * An activity that shows itself as an alert dialog. Subclasses fill alertParams in onCreate
 * and call setupAlert(); the buttons get this activity as their DialogInterface.
 */
public abstract class AlertActivity extends Activity implements DialogInterface {
	protected AlertController alert;
	protected AlertController.AlertParams alertParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alert = AlertController.create(this, this, getWindow());
		alertParams = new AlertController.AlertParams(this);
	}

	/**
	 * Cancelling and dismissing both end by finishing the activity.
	 */
	public void cancel() {
		finish();
	}

	public void dismiss() {
		// dismiss() may be called after finish() by a button listener.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Call only after alertParams is filled, because installContent builds the dialog from it.
	 */
	protected void setupAlert() {
		alert.installContent(alertParams);
	}
}
