/*
 * Builds a charging-complete dialog by filling the inherited alertParams with title, message and
 * two buttons and then calling setupAlert. OK is handled by DismissRestartListener and cancel by
 * DismissFinishListener. onDestroy releases the media player when one is set.
 */
package com.drarivik.kbatterydoctor;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.android.internal.app.AlertController;
import com.drarivik.kbatterydoctor.android.AlertActivity;
import com.drarivik.kbatterydoctor_jp.R;

/**
 * Dialog shown when the battery charging is done.
 */
public class BatteryChargingDoneActivity extends AlertActivity {
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AlertController.AlertParams p = this.alertParams;
		p.mTitle = getString(R.string.charging_title);
		p.mMessage = getString(R.string.charging_message);
		p.mPositiveButtonText = getString(R.string.btn_ok);
		p.mPositiveButtonListener = new DismissRestartListener(this);
		p.mNegativeButtonText = getString(R.string.btn_cancel);
		p.mNegativeButtonListener = new DismissFinishListener(this);
		p.mForceInverseBackground = true;
		// The parameters must all be set before this call applies them.
		setupAlert();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
