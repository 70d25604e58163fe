/*
 * Shows a panel of quick-settings tiles whose icons mirror device state read through DeviceUtils,
 * and lets each tile change that state. onCreate binds the views, derives the ring-volume steps
 * and attaches one shared click listener, built with this activity, to every tile and to both
 * empty areas. The static toggle, cycle and open methods take the activity as a parameter so they
 * can change a setting and then update its icon. onResume gates the panel on the stored running
 * status: a trial status, or a retail status whose activation returns 1, refreshes every icon and
 * registers pauseReporter, and any other status finishes the activity. Brightness and volume
 * positions live in static indices, so each cycle click advances from the last step shown.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.media.AudioManager;

import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

public class ShortcutWidgetMoreActivity extends Activity {
	/**
	 * Position 0..4 in screenLightValues; it is set from the device by setScreenLightLevel and
	 * advanced by cycleScreenLight, and being static it outlives a single activity instance.
	 */
	static int screenLightIndex = 0;
	/**
	 * Position 0..4 for the ringer tile: 0 silent, 1..3 normal ring with volumeThresholds[index],
	 * 4 vibrate.
	 */
	static int volumeIndex = 0;
	// -1 stands for automatic brightness
	static int[] screenLightValues = new int[] { -1, 28,
			20 * 255 / 100, 50 * 255 / 100, 255 };
	// entries 1..3 are recomputed from the ring stream maximum in onCreate
	static int[] volumeThresholds = new int[] { 0, 2, 4, 7, -1 };

	FrameLayout emptyLayout1, emptyLayout2;
	LinearLayout buttonLayout1, buttonLayout2, buttonLayout3, buttonLayout4, buttonLayout5, buttonLayout6, 
				 buttonLayout7, buttonLayout8, buttonLayout9, buttonLayout10, buttonLayout11, buttonLayout12;
	ImageView wifiIcon, dataIcon, screenLightIcon, volumeIcon, backgroundDataIcon, gpsIcon, airplaneIcon, bluetoothIcon, syncIcon, rotateIcon, tactileIcon;
	TextView wifiLabel, dataLabel, screenLightLabel, volumeLabel, backgroundDataLabel, gpsLabel, airplaneLabel, bluetoothLabel, syncLabel, rotateLabel, tactileLabel;
	
	/**
	 * Obtained in onCreate; refreshVolumeState and cycleVolume depend on it being set before they
	 * run.
	 */
	AudioManager audioManager;
	ConnectivityManager connectivityManager;

	/**
	 * Built at field initialisation with this activity; registered and unregistered only while
	 * licenseState is 1.
	 */
	private ShortcutStateReceiver pauseReporter = new ShortcutStateReceiver(this);
	/**
	 * 1 means the panel passed the check in onResume; it holds the trial value or the code
	 * returned by LicenseManager.activate, and onPause reads it.
	 */
	private int licenseState = 0;
	
	private View.OnClickListener toggleClickListener = new ShortcutWidgetClickListener(this);

	/**
	 * Re-reads every setting and redraws its icon; brightness and volume go through helpers that
	 * also resync the static indices, so the next cycle click starts from the real device state.
	 */
	private void refreshToggleStates() {
		int resId = DeviceUtils.isWifiEnabled(getApplicationContext()) ? R.drawable.wifi_on
				: R.drawable.wifi_off;
		wifiIcon.setImageResource(resId);

		// Above SDK 8 the tile follows the ConnectivityManager enabled flag; on older systems it
		// follows whether mobile data is currently connected.
		int resId2 = Build.VERSION.SDK_INT > 8 ? 
				(DeviceUtils.isMobileDataEnabled(connectivityManager) ? R.drawable.data_on
				: R.drawable.data_off) : 
					(DeviceUtils.isMobileDataConnected(getApplicationContext()) ? R.drawable.data_on
						: R.drawable.data_off);
	
		dataIcon.setImageResource(resId2);
		
		int brightness = DeviceUtils
				.getScreenBrightness(getContentResolver());
		// Automatic brightness overrides the stored level with -1 so setScreenLightLevel selects
		// the auto icon and index 0.
		brightness = DeviceUtils
				.isAutoBrightnessEnabled(getContentResolver()) ? -1
				: brightness;
		setScreenLightLevel(brightness);

		refreshVolumeState();

		int resId3 = DeviceUtils
				.isBackgroundDataEnabled(getApplicationContext()) ? R.drawable.background_data_on
				: R.drawable.background_data_off;
		backgroundDataIcon.setImageResource(resId3);

		int resId4 = DeviceUtils.isGpsEnabled(getApplicationContext()) ? R.drawable.gps_on
				: R.drawable.gps_off;
		gpsIcon.setImageResource(resId4);

		int resId5 = DeviceUtils
				.isAirplaneModeOn(getContentResolver()) ? R.drawable.airplane_on
				: R.drawable.airplane_off;
		airplaneIcon.setImageResource(resId5);

		if (DeviceUtils.hasBluetooth()) {
			int resId6 = DeviceUtils.isBluetoothEnabled() ? R.drawable.bluetooth_on
					: R.drawable.bluetooth_off;
			bluetoothIcon.setImageResource(resId6);
		} else {
			// Without Bluetooth hardware the tile is disabled and greyed rather than hidden.
			buttonLayout8.setClickable(false);
			buttonLayout8.setEnabled(false);
			bluetoothIcon.setEnabled(false);
			bluetoothLabel.setEnabled(false);
		}

		int resId7 = DeviceUtils.isAutoSyncEnabled() ? R.drawable.sync_on
				: R.drawable.sync_off;
		syncIcon.setImageResource(resId7);

		int resId8 = DeviceUtils
				.isAutoRotationEnabled(getContentResolver()) ? R.drawable.rorate_on
				: R.drawable.rorate_off;
		rotateIcon.setImageResource(resId8);

		int resId9 = DeviceUtils
				.isHapticFeedbackEnabled(getContentResolver()) ? R.drawable.tactile_feedback_on
				: R.drawable.tactile_feedback_off;
		tactileIcon.setImageResource(resId9);
	}

	/**
	 * Maps a brightness of -1 or 0..255 to the step at or below it. With integer division the
	 * table holds 51 and 127, so 200 gives index 3, 60 gives 2, 28 gives 1, and only exactly 255
	 * gives 4; -1 fails the three non-negative tests and matches the auto case.
	 */
	final void setScreenLightLevel(int level) {
		int exactLevel;
		int index;

		if (level == 255) {
			exactLevel = R.drawable.screen_light_100;
			index = 4;
		} else if (level >= 127) {
			exactLevel = R.drawable.screen_light_50;
			index = 3;
		} else if (level >= 51) {
			exactLevel = R.drawable.screen_light_20;
			index = 2;
		} else if (level == -1) {
			exactLevel = R.drawable.screen_light_auto;
			index = 0;
		} else {
			exactLevel = R.drawable.screen_light_10;
			index = 1;
		}

		screenLightIcon.setImageResource(exactLevel);
		screenLightIndex = index;
	}

	/**
	 * Reads the ringer mode and ring volume, picks icon, label and volumeIndex. A ringer mode
	 * outside the three known ones shows volume_0 and keeps the previous index.
	 */
	final void refreshVolumeState() {
		int exactLevel;
		int index;
		int volumeDesc = R.string.volume_text;

		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			index = 0;
			exactLevel = R.drawable.volume_0;
			volumeDesc = R.string.silent_text;
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			int volume = 0;
			
			// The legacy MIUI path reads the notification stream; when the setting reads 0 it is
			// set to 1 around the read and restored afterwards.
			if (DeviceUtils.isMiuiLegacy()) {
				// 检查【转换静音开关> 作为通知音量】
				boolean enabled = Settings.System.getInt(this.getContentResolver(), "notifications_use_ring_volume", 0) == 0;
				
				if(enabled){
					// temporarily set to 1 to read the volume, then restore
					Settings.System.putInt(this.getContentResolver(), "notifications_use_ring_volume", 1);
					volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					Settings.System.putInt(this.getContentResolver(), "notifications_use_ring_volume", 0);
					
				}else {
					volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				}
			}else {
				volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			}
			
			// Only the exact maximum reaches index 3. With a maximum of 7 the thresholds are 2, 4
			// and 7, so volume 5 gives index 2, volume 3 gives index 1 and volume 1 gives index 0.
			if (volume == volumeThresholds[3]) {
				exactLevel = R.drawable.volume_100;
				index = 3;
			} else if (volume >= volumeThresholds[2]) {
				exactLevel = R.drawable.volume_60;
				index = 2;
			} else if (volume >= volumeThresholds[1]) {
				exactLevel = R.drawable.volume_30;
				index = 1;
			} else {
				exactLevel = R.drawable.volume_0;
				index = 0;
			}
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			exactLevel = R.drawable.vibrate_on;
			index = 4;
			volumeDesc = R.string.vibrator;
			break;

		default:
			exactLevel = R.drawable.volume_0;
			index = volumeIndex;
		}

		volumeIcon.setImageResource(exactLevel);
		volumeLabel.setText(volumeDesc);
		volumeIndex = index;
	}

	/**
	 * Reads the current state, writes the opposite, and sets the icon from the value written
	 * rather than re-reading it.
	 */
	static void toggleWifi(ShortcutWidgetMoreActivity activity) {
		if (DeviceUtils.isWifiEnabled(activity.getApplicationContext())) {
			DeviceUtils.setWifiEnabled(activity.getApplicationContext(), false);
			activity.wifiIcon.setImageResource(R.drawable.wifi_off);
		} else {
			DeviceUtils.setWifiEnabled(activity.getApplicationContext(), true);
			activity.wifiIcon.setImageResource(R.drawable.wifi_on);
		}
	}

	/**
	 * Same read-then-invert pattern; on the pre-SDK-9 path any exception while changing the
	 * connection opens a settings screen instead.
	 */
	static void toggleMobileData(ShortcutWidgetMoreActivity activity) {
		if (Build.VERSION.SDK_INT > 8) {
			if (DeviceUtils.isMobileDataEnabled(activity.connectivityManager)) {
				DeviceUtils.setMobileDataEnabled(activity.connectivityManager, false);
				activity.dataIcon.setImageResource(R.drawable.data_off);
			} else {
				DeviceUtils.setMobileDataEnabled(activity.connectivityManager, true);
				activity.dataIcon.setImageResource(R.drawable.data_on);
			}
		} else {
			try {
				if (DeviceUtils.isMobileDataConnected(activity.getApplicationContext())) {
					DeviceUtils.setMobileDataConnection(false);
					activity.dataIcon.setImageResource(R.drawable.data_off);
				} else {
					DeviceUtils.setMobileDataConnection(true);
					activity.dataIcon.setImageResource(R.drawable.data_on);
				}
			} catch (Exception e) {
				// fall back to the system settings screen
				Intent intent = new Intent();
				// Tries the wireless settings screen first, then general settings; a failure of
				// the second attempt is ignored, so the click then does nothing.
				intent.setAction("android.settings.WIRELESS_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					intent.setAction("android.settings.SETTINGS");
					try {
						activity.startActivity(intent);
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	/**
	 * Advances 1→2→3→4→0. Index 0 sets brightness mode 1 and the window brightness to
	 * screenLightValues[1]; any other index first clears automatic mode so the manual value
	 * applies. Passing the table value back through setScreenLightLevel lands on the same index:
	 * 28→1, 51→2, 127→3, 255→4, -1→0.
	 */
	static void cycleScreenLight(ShortcutWidgetMoreActivity activity) {
		screenLightIndex = (screenLightIndex + 1) % 5;
		ContentResolver contentResolver = activity.getContentResolver();
		if (screenLightIndex == 0) {
			// index 0 switches to automatic brightness
			DeviceUtils.setScreenBrightnessMode(contentResolver, 1);
			DeviceUtils.setActivityBrightness(activity, screenLightValues[1]);
		} else {
			if (DeviceUtils.isAutoBrightnessEnabled(contentResolver)) {
				DeviceUtils.setScreenBrightnessMode(contentResolver, 0);
			}
			DeviceUtils.setScreenBrightness(activity.getContentResolver(), screenLightValues[screenLightIndex], activity);
		}
		activity.setScreenLightLevel(screenLightValues[screenLightIndex]);
	}

	/**
	 * Advances 0→1→2→3→4→0 from the stored index, not from the current ringer mode. Index 0 sets
	 * silent, 1..3 set normal mode with volume volumeThresholds[index] (2 for index 1 when the
	 * maximum is 7), and 4 sets vibrate.
	 */
	static void cycleVolume(ShortcutWidgetMoreActivity activity) {
		int exactLevel;
		int volumeDesc;
		volumeIndex = (volumeIndex + 1) % 5;
		if (volumeIndex == 0) {
			activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			exactLevel = R.drawable.volume_0;
			volumeDesc = R.string.silent_text;
		} else if (volumeIndex > 0 && volumeIndex < 4) {
			activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			// The volume is written to the notification stream on MIUI builds and to the ring
			// stream otherwise; the legacy MIUI branch toggles the same setting around the write
			// as refreshVolumeState does around the read.
			if (DeviceUtils.isMiuiLegacy()) {
				activity.audioManager.setMode(AudioManager.MODE_CURRENT);
				if (Settings.System.getInt(activity.getContentResolver(), "notifications_use_ring_volume", 0) == 0) {
					Settings.System.putInt(activity.getContentResolver(), "notifications_use_ring_volume", 1);
					activity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeThresholds[volumeIndex], 0);
					Settings.System.putInt(activity.getContentResolver(), "notifications_use_ring_volume", 0);
				} else {
					activity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeThresholds[volumeIndex], 0);
				}
			} else if (DeviceUtils.isMiuiIcsOrLater()) {
				activity.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeThresholds[volumeIndex], 0);
			} else {
				activity.audioManager.setMode(AudioManager.MODE_RINGTONE);
				activity.audioManager.setStreamVolume(AudioManager.STREAM_RING, volumeThresholds[volumeIndex], 0);
			}
			switch (volumeIndex) {
			case 1:
				exactLevel = R.drawable.volume_30;
				break;
			case 2:
				exactLevel = R.drawable.volume_60;
				break;
			case 3:
				exactLevel = R.drawable.volume_100;
				break;
			default:
				exactLevel = 0;
				break;
			}
			volumeDesc = R.string.volume_text;
		} else {
			activity.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			exactLevel = R.drawable.vibrate_on;
			volumeDesc = R.string.vibrator;
		}
		activity.volumeIcon.setImageResource(exactLevel);
		activity.volumeLabel.setText(volumeDesc);
	}

	/**
	 * Opens sync settings in a new task, falling back to general settings; a second failure is
	 * ignored.
	 */
	static void openSyncSettings(ShortcutWidgetMoreActivity activity) {
		Intent intent = new Intent();
		intent.setAction("android.settings.SYNC_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction("android.settings.SETTINGS");
			try {
				activity.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Opens location source settings in a new task with the same fallback to general settings.
	 */
	static void openLocationSettings(ShortcutWidgetMoreActivity activity) {
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction("android.settings.SETTINGS");
			try {
				activity.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Flips airplane mode based on the value read from the content resolver; this method itself
	 * sets no icon.
	 */
	static void toggleAirplaneMode(ShortcutWidgetMoreActivity activity) {
		if (DeviceUtils.isAirplaneModeOn(activity.getContentResolver())) {
			DeviceUtils.setAirplaneMode(activity, activity.getContentResolver(), false);
		} else {
			DeviceUtils.setAirplaneMode(activity, activity.getContentResolver(), true);
		}
	}

	static void toggleBluetooth(ShortcutWidgetMoreActivity activity) {
		if (DeviceUtils.isBluetoothEnabled()) {
			DeviceUtils.disableBluetooth();
			activity.bluetoothIcon.setImageResource(R.drawable.bluetooth_off);
		} else {
			DeviceUtils.enableBluetooth();
			activity.bluetoothIcon.setImageResource(R.drawable.bluetooth_on);
		}
	}

	/**
	 * Unlike most toggles, auto sync is read and written without a context or resolver.
	 */
	static void toggleAutoSync(ShortcutWidgetMoreActivity activity) {
		int resId;
		if (DeviceUtils.isAutoSyncEnabled()) {
			DeviceUtils.setAutoSync(false);
			resId = R.drawable.sync_off;
		} else {
			DeviceUtils.setAutoSync(true);
			resId = R.drawable.sync_on;
		}
		activity.syncIcon.setImageResource(resId);
	}

	static void toggleAutoRotation(ShortcutWidgetMoreActivity activity) {
		int resId;
		if (DeviceUtils.isAutoRotationEnabled(activity.getContentResolver())) {
			DeviceUtils.setAutoRotation(activity.getContentResolver(), false);
			resId = R.drawable.rorate_off;
		} else {
			DeviceUtils.setAutoRotation(activity.getContentResolver(), true);
			resId = R.drawable.rorate_on;
		}
		activity.rotateIcon.setImageResource(resId);
	}

	static void toggleHapticFeedback(ShortcutWidgetMoreActivity activity) {
		int resId;
		if (DeviceUtils.isHapticFeedbackEnabled(activity.getContentResolver())) {
			DeviceUtils.setHapticFeedback(activity.getContentResolver(), false);
			resId = R.drawable.tactile_feedback_off;
		} else {
			DeviceUtils.setHapticFeedback(activity.getContentResolver(), true);
			resId = R.drawable.tactile_feedback_on;
		}
		activity.tactileIcon.setImageResource(resId);
	}

	/**
	 * Starts BatteryTabActivity in a new task and closes this panel.
	 */
	static void openMainScreen(ShortcutWidgetMoreActivity activity) {
		Intent intent = new Intent(activity, BatteryTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Must run before onResume's refresh, which uses the thresholds, the managers and every view
	 * bound here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shortcut_widget_more);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volumeThresholdUnit = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING);

		// Overwrites the shared static array with 30%, 60% and 100% of the ring stream maximum,
		// truncated; a maximum of 7 gives 2, 4 and 7.
		volumeThresholds[1] = (int) (volumeThresholdUnit * 0.3);
		volumeThresholds[2] = (int) (volumeThresholdUnit * 0.6);
		volumeThresholds[3] = (int) volumeThresholdUnit;

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		emptyLayout1 = (FrameLayout) findViewById(R.id.layout_empty1);
		emptyLayout2 = (FrameLayout) findViewById(R.id.layout_empty2);
		
		buttonLayout1 = (LinearLayout) findViewById(R.id.layout_btn1);
		buttonLayout2 = (LinearLayout) findViewById(R.id.layout_btn2);
		buttonLayout3 = (LinearLayout) findViewById(R.id.layout_btn3);
		buttonLayout4 = (LinearLayout) findViewById(R.id.layout_btn4);
		buttonLayout5 = (LinearLayout) findViewById(R.id.layout_btn5);
		buttonLayout6 = (LinearLayout) findViewById(R.id.layout_btn6);
		buttonLayout7 = (LinearLayout) findViewById(R.id.layout_btn7);
		buttonLayout8 = (LinearLayout) findViewById(R.id.layout_btn8);
		buttonLayout9 = (LinearLayout) findViewById(R.id.layout_btn9);
		buttonLayout10 = (LinearLayout) findViewById(R.id.layout_btn10);
		buttonLayout11 = (LinearLayout) findViewById(R.id.layout_btn11);
		buttonLayout12 = (LinearLayout) findViewById(R.id.layout_btn12);
		
		
		// Every tile and both empty areas share one listener.
		emptyLayout1.setOnClickListener(toggleClickListener);
		emptyLayout2.setOnClickListener(toggleClickListener);
		
		buttonLayout1.setOnClickListener(toggleClickListener);
		buttonLayout2.setOnClickListener(toggleClickListener);
		buttonLayout3.setOnClickListener(toggleClickListener);
		buttonLayout4.setOnClickListener(toggleClickListener);
		buttonLayout5.setOnClickListener(toggleClickListener);
		buttonLayout6.setOnClickListener(toggleClickListener);
		buttonLayout7.setOnClickListener(toggleClickListener);
		buttonLayout8.setOnClickListener(toggleClickListener);
		buttonLayout9.setOnClickListener(toggleClickListener);
		buttonLayout10.setOnClickListener(toggleClickListener);
		buttonLayout11.setOnClickListener(toggleClickListener);
		buttonLayout12.setOnClickListener(toggleClickListener);

		wifiIcon = (ImageView) findViewById(R.id.icon_1);
		dataIcon = (ImageView) findViewById(R.id.icon_2);
		screenLightIcon = (ImageView) findViewById(R.id.icon_3);
		volumeIcon = (ImageView) findViewById(R.id.icon_4);
		backgroundDataIcon = (ImageView) findViewById(R.id.icon_5);
		gpsIcon = (ImageView) findViewById(R.id.icon_6);
		airplaneIcon = (ImageView) findViewById(R.id.icon_7);
		bluetoothIcon = (ImageView) findViewById(R.id.icon_8);
		syncIcon = (ImageView) findViewById(R.id.icon_9);
		rotateIcon = (ImageView) findViewById(R.id.icon_10);
		tactileIcon = (ImageView) findViewById(R.id.icon_11);

		wifiLabel = (TextView) findViewById(R.id.tv1);
		dataLabel = (TextView) findViewById(R.id.tv2);
		screenLightLabel = (TextView) findViewById(R.id.tv3);
		volumeLabel = (TextView) findViewById(R.id.tv4);
		backgroundDataLabel = (TextView) findViewById(R.id.tv5);
		gpsLabel = (TextView) findViewById(R.id.tv6);
		airplaneLabel = (TextView) findViewById(R.id.tv7);
		bluetoothLabel = (TextView) findViewById(R.id.tv8);
		syncLabel = (TextView) findViewById(R.id.tv9);
		rotateLabel = (TextView) findViewById(R.id.tv10);
		tactileLabel = (TextView) findViewById(R.id.tv11);

		// The reported click tag depends on whether the launching intent carries the boolean extra
		// "ShortCut".
		if (getIntent().getBooleanExtra("ShortCut", false)) {
			DeviceUtils.reportClick(getApplicationContext(),
					"CLICK_SHORT_ICON");
		} else {
			DeviceUtils.reportClick(getApplicationContext(),
					"CLICK_SC_MORE");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Unregisters only when onResume registered it (trial, or the retail check returned 1).
		if (pauseReporter != null && licenseState == 1) {
			Log.i("--------->", "onPause");
			pauseReporter.unregister(this);
		}
	}

	/**
	 * Runs on every return to the foreground, so the panel re-checks the running status each time
	 * and closes when it no longer qualifies.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		PreferenceStore pref = PreferenceStore.getInstance(this);
		String runningStatus = pref.getRunningStatus();

		// TextUtils.equals treats a null status as unequal to both strings, so a missing status
		// falls through to finish().
		boolean isTrialValid = TextUtils.equals(runningStatus, "trial_valid");
		boolean isRetailValid = TextUtils.equals(runningStatus, "retail_valid");

		if (isTrialValid) {
			licenseState = 1;
			refreshToggleStates();
			if (pauseReporter != null) {
				pauseReporter.register();
			}

		} else if (isRetailValid) {
			String verSn = pref.getVerSn();
			// Only a return value of 1 is accepted; the serial is then written back to the
			// preference store before the icons refresh.
			licenseState = LicenseManager.getInstance(getApplicationContext()).activate(verSn);
			if (licenseState == 1) {
				pref.setVerSn(verSn);
				refreshToggleStates();
				if (pauseReporter != null) {
					pauseReporter.register();
				}
			} else {
				finish();
			}
		} else {
			// Any status other than the trial or retail values closes the panel without refreshing
			// or registering.
			finish();
		}
	}
}
