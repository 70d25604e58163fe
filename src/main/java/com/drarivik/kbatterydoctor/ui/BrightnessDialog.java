/*
 * Builds a brightness dialog with a seek bar and an automatic-mode checkbox, tracking the choices
 * in mNewBrightness and mNewAutomatic for a caller to read through the getters. The seek bar runs
 * 0 to 227 and is offset by MINIMUM_BACKLIGHT to give brightness 28 to 255. Checking the box hides
 * the seek bar while automatic mode is on.
 */
package com.drarivik.kbatterydoctor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.drarivik.kbatterydoctor_jp.R;

public class BrightnessDialog extends AlertDialog.Builder implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private SeekBar mSeekBar;
	private CheckBox mCheckBox;
	public static final int MINIMUM_BACKLIGHT = 28;
	public static final int MAXIMUM_BACKLIGHT = 255;
	private boolean mAutomaticAvailable;
	/**
	 * Holds a Settings.System brightness mode; it stays 0, the manual mode, until the checkbox
	 * changes.
	 */
	private int mNewAutomatic;
	private int mNewBrightness = MINIMUM_BACKLIGHT;

	public BrightnessDialog(Context context, int brightnessValue,
			int autoBrightnessValue) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = layoutInflater.inflate(R.layout.preference_dialog_brightness, null);
		this.setView(mView);
		// platform view id of the seek bar in the dialog layout
		this.mSeekBar = (SeekBar) mView.findViewById(16908784);
		this.mSeekBar.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
		// setProgress clamps to 0..227, e.g. 128 gives progress 100 and brightness 128, while any
		// value under 28 becomes 28.
		this.mSeekBar.setProgress(brightnessValue - MINIMUM_BACKLIGHT);
		this.mNewBrightness = MINIMUM_BACKLIGHT + this.mSeekBar.getProgress();
		this.mCheckBox = ((CheckBox) mView.findViewById(R.id.automatic_mode));
		try {
			// platform boolean resource; assume available if it can't be read
			this.mAutomaticAvailable = context.getResources().getBoolean(17629188);
		} catch (Exception e) {
			this.mAutomaticAvailable = true;
		}
		if (this.mAutomaticAvailable) {
			// The listener is attached before setChecked, so a change made by setChecked reaches
			// setMode; when automatic mode is unavailable the box is hidden and the mode stays
			// manual.
			this.mCheckBox.setOnCheckedChangeListener(this);
			boolean mAutomaticOn = autoBrightnessValue != 0;
			this.mCheckBox.setChecked(mAutomaticOn);
		} else {
			this.mCheckBox.setVisibility(View.GONE);
		}
		this.mSeekBar.setOnSeekBarChangeListener(this);
	}

	private void setMode(int mode) {
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			this.mSeekBar.setVisibility(View.GONE);
		} else {
			this.mSeekBar.setVisibility(View.VISIBLE);
		}
		this.mNewAutomatic = mode;
	}

	public int getmNewAutomatic() {
		return mNewAutomatic;
	}

	public int getmNewBrightness() {
		return mNewBrightness;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setMode(isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if (!isChecked) {
			// Switching back to manual re-reads the seek bar; while automatic is on, the last
			// manual value is kept.
			this.mNewBrightness = ((MINIMUM_BACKLIGHT + this.mSeekBar
					.getProgress()));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mNewBrightness = progress + MINIMUM_BACKLIGHT;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
