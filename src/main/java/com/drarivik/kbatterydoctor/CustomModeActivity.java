/*
 * Builds a custom power-saving mode from the device's current state. onCreate reads brightness,
 * mobile data, Wi-Fi, Bluetooth, sync, vibration and haptic feedback into fields and shows each
 * toggle with an open or close drawable. It sends every row tap and both buttons to one
 * CustomModeClickListener, and timeout choices to CustomModeItemSelectedListener. saveMode writes
 * the fields into PreferenceStore under modePosition, captures the resulting settings into
 * modeValues and shows dialog 5, which is built from that map. Dialog 1 edits brightness through
 * BrightnessDialog. The result stays RESULT_CANCELED, with the mode-name extra removed, unless
 * other code replaces it.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.ui.BrightnessDialog;
import com.drarivik.kbatterydoctor.util.Counter;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.HashMap;

public class CustomModeActivity extends Activity {

	// Brightness
	final void updateBrightnessText() {
		if (brightnessMode == 1)
			lightValue.setText(R.string.automatic);
		else
			lightValue
					.setText(getString(R.string.percentage_value, brightness
							* 100 / 255));
	}

	// Stores the chosen settings for this mode, applies them and shows the mode dialog
	static void saveMode(CustomModeActivity activity) {
		// Every setting is keyed by modePosition, so each mode slot keeps its own values.
		activity.preferences.setScreenBrightness(activity.modePosition,
				activity.brightness);
		activity.preferences.setScreenBrightnessMode(activity.modePosition,
				activity.brightnessMode);
		activity.preferences.setScreenOffTimeout(activity.modePosition,
				activity.timeoutValues[activity.timeoutIndex]);
		// Wi-Fi is stored as 0 for on and 2 for off. The detail screen treats any value other than
		// 2 as on.
		activity.preferences.setWifiSetting(activity.modePosition,
				activity.wifiOn ? 0 : 2);
		// Mobile data is stored only above API 8, the same check that makes the mobile row visible
		// in onCreate.
		if (Build.VERSION.SDK_INT > 8) {
			activity.preferences.setMobileData(activity.modePosition,
					activity.mobileOn);
		}
		activity.preferences.setBluetoothSetting(activity.modePosition,
				activity.bluetoothOn);
		activity.preferences.setMasterSyncAutoMatically(activity.modePosition,
				activity.syncOn);
		activity.preferences.setVibrateMode(activity.modePosition,
				activity.vibratorOn ? 1 : 0);
		activity.preferences.setFeedBack(activity.modePosition,
				activity.feedbackOn);
		// modeValues must be filled before showDialog(5), because onCreateDialog case 5 builds the
		// dialog from it. Managed dialogs are created once per id, so a later showDialog(5) reuses
		// the first dialog.
		activity.modeValues = PowerModeHelper.captureModeSettings(
				activity.getContentResolver(), activity, activity.audioManager,
				activity.modePosition);
		activity.showDialog(5);
		// The change time is recorded after the dialog is requested, as the moment this mode was
		// applied.
		activity.preferences.setModeChangeTime(System.currentTimeMillis());
	}

	PreferenceStore preferences;

	AudioManager audioManager;

	// 锁屏
	int timeoutIndex = 1;
	private String[] timeoutItems;
	int[] timeoutValues;
	// 亮度
	int brightnessMode;
	int brightness;
	BrightnessDialog brightnessDialog;
	// 移动网络
	private ConnectivityManager connectivityManager;;
	Counter modeHelper;
	/**
	 * These defaults are overwritten in onCreate from the device, except where a row is skipped.
	 */
	boolean wifiOn = true;;

	/**
	 * Stays false on API 8 and below, because onCreate only reads mobile data on newer versions.
	 */
	boolean mobileOn = false;

	/**
	 * Stays true on devices without a Bluetooth adapter, because it is only read from the device
	 * when an adapter exists.
	 */
	boolean bluetoothOn = true;

	boolean syncOn = true;

	boolean vibratorOn = true;

	boolean feedbackOn = true;

	/**
	 * Filled by saveMode and read when dialog 5 is created.
	 */
	HashMap modeValues = null;
	EditText modeNameEdit;
	private TextView lightValue;
	// timeout
	private Spinner timeoutSpinner;
	private RelativeLayout timeoutLayout;
	private RelativeLayout mobileLayout;
	private ImageView mobileDivider;
	private RelativeLayout wifiLayout;
	TextView mobileValue;
	TextView wifiValue;
	private RelativeLayout bluetoothLayout;
	TextView bluetoothValue;
	private RelativeLayout syncLayout;
	TextView syncValue;
	private RelativeLayout vibratorLayout;
	TextView vibratorValue;
	private RelativeLayout feedbackLayout;
	TextView feedbackValue;
	private Button saveButton;
	private Button cancelButton;
	private RelativeLayout lightLayout;
	Handler handler = null;
	int modePosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_mode);
		preferences = PreferenceStore.getInstance(getApplicationContext());
		handler = PowerModeHelper
				.createHandler(this, 5);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		modeHelper = new Counter();

		timeoutItems = CustomModeActivity.this.getResources().getStringArray(
				R.array.screen_timeout_items);
		timeoutValues = CustomModeActivity.this.getResources().getIntArray(
				R.array.screen_timeout_values);

		modeNameEdit = (EditText) findViewById(R.id.add_mode_value);
		lightLayout = (RelativeLayout) findViewById(R.id.screen_light_relative);
		lightLayout.setOnClickListener(clickListener);
		lightValue = (TextView) findViewById(R.id.screen_light_value);
		// Falls back to 0 (manual) when the brightness-mode setting is missing.
		brightnessMode = 0;
		try {
			brightnessMode = android.provider.Settings.System.getInt(
					getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException ex) {
			brightnessMode = 0;
		}

		// Falls back to 255, the top of the range and shown as 100%, when the level setting is
		// missing.
		this.brightness = 255;
		try {
			brightness = android.provider.Settings.System.getInt(
					getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException ex) {
			brightness = 255;
		}
		// Runs after both mode and level are read, because the text depends on both.
		updateBrightnessText();

		// 锁屏
		timeoutLayout = (RelativeLayout) findViewById(R.id.screen_timeout_relative);
		timeoutLayout.setOnClickListener(clickListener);
		timeoutSpinner = (Spinner) findViewById(R.id.screen_timeout_value);
		ArrayAdapter adapter = new ArrayAdapter(
				CustomModeActivity.this, android.R.layout.simple_spinner_item,
				timeoutItems);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeoutSpinner.setAdapter(adapter);
		// The spinner starts on timeoutIndex, not on the device's current timeout.
		timeoutSpinner.setSelection(timeoutIndex);
		timeoutSpinner
				.setOnItemSelectedListener(new CustomModeItemSelectedListener(
						this));

		// 移动网络
		if (Build.VERSION.SDK_INT > 8) {
			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			mobileLayout = (RelativeLayout) findViewById(R.id.mobile_setting_relative);
			mobileDivider = (ImageView) findViewById(R.id.img_mobile_div);
			mobileLayout.setVisibility(View.VISIBLE);
			mobileDivider.setVisibility(View.VISIBLE);
			mobileLayout.setOnClickListener(clickListener);
			mobileValue = (TextView) findViewById(R.id.mobile_setting_value);
			mobileOn = com.drarivik.kbatterydoctor.util.DeviceUtils
					.isMobileDataEnabled(connectivityManager);
			mobileValue.setBackgroundResource(mobileOn ? R.drawable.open
					: R.drawable.close);
		}

		// WIFI
		wifiLayout = (RelativeLayout) findViewById(R.id.wifi_setting_relative);
		wifiLayout.setOnClickListener(clickListener);
		wifiValue = (TextView) findViewById(R.id.wifi_setting_value);

		// 蓝牙
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			bluetoothLayout = (RelativeLayout) findViewById(R.id.bluetooth_relative);
			bluetoothLayout.setVisibility(View.VISIBLE);
			bluetoothLayout.setOnClickListener(clickListener);
			bluetoothValue = (TextView) findViewById(R.id.bluetooth_value);
			bluetoothOn = com.drarivik.kbatterydoctor.util.DeviceUtils
					.isBluetoothEnabled();
			bluetoothValue.setBackgroundResource(bluetoothOn ? R.drawable.open
					: R.drawable.close);
		}

		syncLayout = (RelativeLayout) findViewById(R.id.automatic_sync_relative);
		syncLayout.setOnClickListener(clickListener);
		syncValue = (TextView) findViewById(R.id.automatic_sync_value);
		vibratorLayout = (RelativeLayout) findViewById(R.id.vibrator_relative);
		vibratorLayout.setOnClickListener(clickListener);
		vibratorValue = (TextView) findViewById(R.id.vibrator_value);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_relative);
		feedbackLayout.setOnClickListener(clickListener);
		feedbackValue = (TextView) findViewById(R.id.feedback_value);
		saveButton = (Button) findViewById(R.id.save_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		saveButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// 初始化各个状态
		wifiOn = com.drarivik.kbatterydoctor.util.DeviceUtils
				.isWifiEnabled(getApplicationContext());
		wifiValue.setBackgroundResource(wifiOn ? R.drawable.open
				: R.drawable.close);
		syncOn = com.drarivik.kbatterydoctor.util.DeviceUtils
				.isAutoSyncEnabled();
		syncValue.setBackgroundResource(syncOn ? R.drawable.open
				: R.drawable.close);
		// Any nonzero vibrate mode counts as on.
		vibratorOn = com.drarivik.kbatterydoctor.util.DeviceUtils
				.getVibrateMode((AudioManager) getSystemService(AUDIO_SERVICE)) != 0;
		vibratorValue.setBackgroundResource(vibratorOn ? R.drawable.open
				: R.drawable.close);
		feedbackOn = com.drarivik.kbatterydoctor.util.DeviceUtils
				.isHapticFeedbackEnabled(getContentResolver());
		feedbackValue.setBackgroundResource(feedbackOn ? R.drawable.open
				: R.drawable.close);

		// Defaults to 0 when the caller passes no position.
		modePosition = getIntent().getIntExtra("saving_mode_position", 0);

		// The suggested name number is modePosition - 2, so position 3 yields 1.
		String str = getString(R.string.add_mode_name, modePosition - 2);
		modeNameEdit.setText(str);
		// Puts the cursor after the suggested name so typing appends to it.
		modeNameEdit.setSelection(str.length());

		Intent intent = getIntent();
		intent.removeExtra("custom_mode_name");
		// The default result is canceled with no mode name, so backing out reports no new mode.
		setResult(RESULT_CANCELED, intent);
	}

	/**
	 * Field initializers run when the object is constructed, before onCreate, so this listener
	 * already exists when onCreate attaches it to views.
	 */
	private View.OnClickListener clickListener = new CustomModeClickListener(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch (id) {
		case 1:
			// The dialog is seeded with the current brightness fields. Because managed dialogs are
			// created once, later openings reuse this instance.
			brightnessDialog = new BrightnessDialog(this, brightness,
					brightnessMode);
			brightnessDialog
					.setTitle(R.string.screen_light_title);
			brightnessDialog.setIcon(R.drawable.ic_settings_display);
			brightnessDialog.setPositiveButton(R.string.btn_ok, new CustomModeBrightnessDialogListener(this));
			brightnessDialog.setNegativeButton(R.string.btn_cancel, new CustomModeDialogCancelListener(this));
			ret = brightnessDialog.create();

			break;
		case 5:
			CustomModeOptimizeCallback optimizeListener = new CustomModeOptimizeCallback(
					this);
			// modeValues comes from saveMode, which calls showDialog(5) only after setting it.
			ret = PowerModeHelper.buildModeDialog(modeValues, this,
					optimizeListener, modePosition, true);
			break;
		default:
			ret = super.onCreateDialog(id);
		}

		return ret;
	}

}
