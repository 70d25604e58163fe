/*
 * Shows what applying a saved mode would change. For each setting it reads the value stored for
 * modePosition and compares it with the device's current state. Differences are shown in red with
 * "adjust to", opening or closing text; matches get the plain or "already" text. It also builds
 * savingScore: power-saving choices add 150 (20 * 0.75 * 10) or 50, and power-costing ones
 * subtract the same amount. Positions 0 and 1 treat mobile data, vibration and feedback
 * differently. The opt button, labeled for instant use when opened from the status page, is
 * handled by CustomModeDetailClickListener.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.ContentResolver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

public class CustomModeDetailActivity extends Activity {

	private TextView lightValue;
	private TextView timeoutValue;
	private RelativeLayout mobileLayout;
	private ImageView mobileDivider;
	private TextView mobileValue;
	private TextView wifiValue;
	private TextView bluetoothValue;
	private TextView syncValue;
	private TextView vibratorValue;
	private TextView feedbackValue;
	private Button optButton;
	PreferenceStore preferences;
	Handler handler = null;
	int modePosition;
	boolean fromStatusPage = false;
	float savingScore = 0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_mode_detail);
		handler = PowerModeHelper.createHandler(this, 1);
		((TextView) findViewById(R.id.custom_title_txt))
				.setText(getIntent().getStringExtra("saving_mode_name"));
		lightValue = (TextView) findViewById(R.id.screen_light_value);
		timeoutValue = (TextView) findViewById(R.id.screen_timeout_value);
		mobileLayout = (RelativeLayout) findViewById(R.id.mobile_setting_relative);
		mobileDivider = (ImageView) findViewById(R.id.img_mobile_div);
		mobileValue = (TextView) findViewById(R.id.mobile_setting_value);
		wifiValue = (TextView) findViewById(R.id.wifi_setting_value);
		if (DeviceUtils.hasBluetooth()) {
			((RelativeLayout) findViewById(R.id.bluetooth_relative))
					.setVisibility(View.VISIBLE);
		}
		bluetoothValue = (TextView) findViewById(R.id.bluetooth_value);
		syncValue = (TextView) findViewById(R.id.automatic_sync_value);
		vibratorValue = (TextView) findViewById(R.id.vibrator_value);
		feedbackValue = (TextView) findViewById(R.id.feedback_value);
		optButton = (Button) findViewById(R.id.opt_button);
		modePosition = getIntent().getIntExtra("saving_mode_position", 0);
		fromStatusPage = getIntent().getBooleanExtra("from_status_page", false);
		if (fromStatusPage) {
			optButton.setText(R.string.instant_use);
		}
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		optButton
				.setOnClickListener(new CustomModeDetailClickListener(this));
		preferences = PreferenceStore.getInstance(getApplicationContext());
		ContentResolver contentResolver = getContentResolver();

		// Red marks every value that differs from the device's current state.
		int red = getResources().getColor(R.color.red);
		// When nothing is stored, the defaults are mode 1 (automatic) and level 77.
		int brightnessMode = preferences.getScreenBrightnessMode(modePosition,
				1);
		int brightness = preferences.getScreenBrightness(modePosition,
				77);
		// There are four cases. Device automatic and mode automatic shows plain automatic. Device
		// automatic and mode manual shows a red target percentage. Device manual and mode
		// automatic shows red "adjust to automatic". Both manual turns red only if the levels
		// differ. Only manual modes affect the score.
		if (DeviceUtils.isAutoBrightnessEnabled(contentResolver)) {// 已经是自动亮度
			if (brightnessMode == 1) {
				lightValue.setText(R.string.automatic);
			} else {
				lightValue.setTextColor(red);
				lightValue.setText(getString(R.string.adjust_to)
						+ getString(R.string.percentage_value, brightness * 100
								/ 255));
				// A level of 28 or less adds 150, 29 to 127 changes nothing, and above 127
				// subtracts 150. For example, the default 77 (30%) leaves the score unchanged.
				if (brightness <= 28) {
					savingScore = savingScore + 20 * 0.75f * 10;
				} else if (brightness <= 127) {

				} else {
					savingScore -= 20 * 0.75f * 10;
				}
			}
		} else {// 已经是手动亮度
			if (brightnessMode == 1) {
				lightValue.setTextColor(red);
				lightValue.setText(getString(R.string.adjust_to)
						+ getString(R.string.automatic));
			} else {
				// The stored level is read again with the same default 77, so this compares it
				// directly with the device's level.
				if (DeviceUtils.getScreenBrightness(contentResolver) != preferences
						.getScreenBrightness(modePosition,
								77)) {
					lightValue.setTextColor(red);
					lightValue.setText(getString(R.string.adjust_to)
							+ getString(R.string.percentage_value, brightness
									* 100 / 255));
				} else {
					lightValue.setText(getString(R.string.percentage_value,
							brightness * 100 / 255));
				}
				if (brightness <= 28) {
					savingScore = savingScore + 20 * 0.75f * 10;
				} else if (brightness <= 127) {

				} else {
					savingScore -= 20 * 0.75f * 10;
				}
			}
		}
		// 锁屏
		int timeout = preferences.getScreenOffTimeout(modePosition, 30 * 1000);
		if (timeout != DeviceUtils.getScreenOffTimeout(contentResolver,
				30 * 1000)) {
			timeoutValue.setTextColor(red);
			timeoutValue.setText(getString(R.string.adjust_to) + timeout / 1000
					+ getString(R.string.second));
		} else {
			timeoutValue.setText(timeout / 1000 + getString(R.string.second));
		}
		// A timeout up to 30000 ms adds 150, 30001–59999 ms changes nothing, and 60000 ms or more
		// subtracts 150.
		if (timeout <= 30 * 1000) {
			savingScore = savingScore + 20 * 0.75f * 10;
		} else if (timeout < 60 * 1000) {

		} else {
			savingScore -= 20 * 0.75f * 10;
		}
		// WIFI
		boolean wifiOn = com.drarivik.kbatterydoctor.util.DeviceUtils
				.isWifiEnabled(this);
		boolean wifiSetting = false;
		try {
			// The stored Wi-Fi value is an int where 2 means off. If reading it as an int throws,
			// the boolean overload is used instead, with the current Wi-Fi state as its default.
			wifiSetting = preferences.getWifiSetting(modePosition, 0) != 2;
		} catch (Exception e) {
			wifiSetting = preferences.getWifiSetting(modePosition,
					com.drarivik.kbatterydoctor.util.DeviceUtils
							.isWifiEnabled(this));
		}
		if (wifiSetting != wifiOn) {
			wifiValue.setTextColor(red);
			wifiValue
					.setText(wifiSetting ? R.string.openning : R.string.closing);
		} else {
			wifiValue
					.setText(wifiSetting ? R.string.already_opened
							: R.string.already_closed);
		}
		// A mode with Wi-Fi on costs 150 whatever the current Wi-Fi state is.
		if (wifiSetting) {
			savingScore -= 20 * 0.75f * 10;
		}

		// 移动网络
		if (Build.VERSION.SDK_INT > 8) {
			mobileLayout.setVisibility(View.VISIBLE);
			mobileDivider.setVisibility(View.VISIBLE);
			// With nothing stored, the target defaults to the current mobile-data state, so it
			// shows as unchanged.
			boolean mobileSetting = preferences.getMobileData(modePosition,
					com.drarivik.kbatterydoctor.util.DeviceUtils
							.isMobileDataEnabled(connectivityManager));
			boolean mobileOn = com.drarivik.kbatterydoctor.util.DeviceUtils
					.isMobileDataEnabled(connectivityManager);
			// Positions 0 and 1 always show mobile data being turned off, ignoring the stored
			// value, while the score below still uses mobileSetting.
			if (modePosition == 0 || modePosition == 1) {
				if (mobileOn) {
					mobileValue.setTextColor(red);
					mobileValue.setText(R.string.closing);
				} else {
					mobileValue.setText(R.string.already_closed);
				}
			} else {
				if (mobileOn != mobileSetting) {
					mobileValue.setTextColor(red);
					mobileValue
							.setText(mobileSetting ? R.string.openning
									: R.string.closing);
				} else {
					mobileValue
							.setText(mobileSetting ? R.string.already_opened
									: R.string.already_closed);
				}
			}
			if (!mobileSetting) {
				// Mobile data off adds 300, two 150 steps, the largest single item in the score.
				savingScore = savingScore + 20 * 0.75f * 10 + 20 * 0.75f * 10;
			}
		}

		// 蓝牙
		boolean bluetoothSetting = preferences
				.getBluetoothSetting(modePosition);
		if (DeviceUtils.hasBluetooth()) {
			if (bluetoothSetting != DeviceUtils.isBluetoothEnabled()) {
				bluetoothValue.setTextColor(red);
				bluetoothValue
						.setText(bluetoothSetting ? R.string.openning
								: R.string.closing);
			} else {
				bluetoothValue
						.setText(bluetoothSetting ? R.string.already_opened
								: R.string.already_closed);
			}
			// Bluetooth on subtracts 50, and only on devices that have Bluetooth.
			if (bluetoothSetting) {
				savingScore -= 5f * 10;
			}
		}

		boolean syncSetting = preferences
				.getMasterSyncAutoMatically(modePosition);
		// 自动同步
		if (syncSetting != DeviceUtils.isAutoSyncEnabled()) {
			syncValue.setTextColor(red);
			syncValue.setText(syncSetting ? R.string.openning
					: R.string.closing);
		} else {
			syncValue.setText(syncSetting ? R.string.already_opened
					: R.string.already_closed);
		}
		// Auto-sync on subtracts 150.
		if (syncSetting) {
			savingScore -= 20 * 0.75f * 10;
		}

		boolean vibrator = preferences.isVibrateMode(modePosition);
		boolean vibratorOn = DeviceUtils
				.getVibrateMode((AudioManager) getSystemService(AUDIO_SERVICE)) != 0;
		// 震动
		if (modePosition == 0 || modePosition == 1) {
			vibratorValue
					.setText(vibratorOn ? R.string.already_opened
							: R.string.already_closed);
		} else {

			if (vibrator != vibratorOn) {
				vibratorValue.setTextColor(red);
				vibratorValue
						.setText(vibrator ? R.string.openning : R.string.closing);
			} else {
				vibratorValue
						.setText(vibrator ? R.string.already_opened
								: R.string.already_closed);
			}
		}
		if (vibrator) {
			savingScore -= 5f * 10;
		}

		boolean feedbackSetting = preferences.isFeedback(modePosition);
		boolean feedbackOn = DeviceUtils
				.isHapticFeedbackEnabled(contentResolver);
		if (modePosition == 0 || modePosition == 1) {
			// At positions 0 and 1 feedback follows the device, so it never shows as a change, and
			// the score depends on the current device state.
			feedbackSetting = feedbackOn;
		}
		// 触采反馈
		if (feedbackSetting != feedbackOn) {
			feedbackValue.setTextColor(red);
			feedbackValue
					.setText(feedbackSetting ? R.string.openning
							: R.string.closing);
		} else {
			feedbackValue
					.setText(feedbackSetting ? R.string.already_opened
							: R.string.already_closed);

		}
		// Haptic feedback off adds 50.
		if (!feedbackSetting) {
			savingScore += 5f * 10;
		}

	}

}
