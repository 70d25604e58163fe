/*
 * Manages power-saving modes identified by an int. captureModeSettings compares the device's
 * current settings with a mode's targets and returns a map from keys such as "wifi" or
 * "brightness" to SettingItem objects, each holding a target and a changed flag. buildModeDialog
 * turns the changed entries of that map into rows of a confirmation dialog with an estimated
 * standby-time change, and restoreSettings writes the changed entries to the device and counts
 * them. All three must therefore agree on keys and encodings: brightness -1 means automatic and
 * wifi 2 means off. Modes 0 and 1 get fixed targets in captureModeSettings, and mode 1 also turns
 * airplane mode on; other modes take per-mode values from PreferenceStore. applyMode writes a
 * mode's stored preferences without a map, copyModeSettings copies them between modes, and the
 * worker starters write the static taskArg and taskMode before launching their threads.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.model.SettingItem;
import com.drarivik.kbatterydoctor.ui.MyAlertDialog;
import com.drarivik.kbatterydoctor.util.Counter;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.HtmlColor;
import com.drarivik.kbatterydoctor.util.HtmlColorizer;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.ProgressDialogHelper;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.HashMap;

public final class PowerModeHelper {

	public static Counter changeCounter;
	/**
	 * One notifier is created when the class loads and is shared by every showMessage call,
	 * whichever activity is passed.
	 */
	static ProgressDialogHelper notifier;
	/**
	 * Static and shared by all callers; startNamedModeWorker overwrites it, and it holds 1 until
	 * the first such call.
	 */
	static int taskMode;
	/**
	 * Static and shared; both named worker starters overwrite it, so two overlapping calls leave
	 * only the later argument here.
	 */
	static String taskArg;

	static {
		PowerModeHelper.notifier = new ProgressDialogHelper();
		PowerModeHelper.taskArg = "";
		PowerModeHelper.taskMode = 1;
	}

	public static Handler createHandler(final Activity activity,
			final int mode) {
		return new ResultHandler(activity, mode);
	}

	/**
	 * Builds the confirmation dialog but does not show it. Rows are made visible only for entries
	 * that are present and flagged changed; missing or unchanged keys leave their rows as the
	 * layout inflates them. The mode drives both the standby estimate and the airplane row.
	 */
	public static MyAlertDialog buildModeDialog(final HashMap hashMap,
			final Context context,
			final DialogCallback dialogCallback,
			final int mode, final boolean cancelable) {
		final View view = ((LayoutInflater) context
				.getSystemService("layout_inflater")).inflate(
				R.layout.optimization_dialog, null);
		final TextView textView = (TextView) view.findViewById(R.id.message);
		boolean hasChanges = false;
		final MyAlertDialog.Builder title_builder = new MyAlertDialog.Builder(context);
		title_builder.setTitle(R.string.change_mode_title);
		final RelativeLayout screenLightLayout = (RelativeLayout) view
				.findViewById(R.id.screen_light);
		final RelativeLayout screen_time_out_layout = (RelativeLayout) view
				.findViewById(R.id.screen_timeout);
		final RelativeLayout mobi_data_layout = (RelativeLayout) view
				.findViewById(R.id.mobile_setting);
		final RelativeLayout wifi_layout = (RelativeLayout) view
				.findViewById(R.id.wifi_setting);
		final RelativeLayout bluetooth_layout = (RelativeLayout) view
				.findViewById(R.id.bluetooth);
		final RelativeLayout auto_sync_layout = (RelativeLayout) view
				.findViewById(R.id.automatic_synchronization);
		final RelativeLayout vibrate_layout = (RelativeLayout) view
				.findViewById(R.id.vibrator);
		final RelativeLayout feed_back_layout = (RelativeLayout) view
				.findViewById(R.id.feedback);
		final RelativeLayout airPlane_layout = (RelativeLayout) view
				.findViewById(R.id.phone_sms);
		final TextView screenLightTextView = (TextView) view.findViewById(R.id.screen_light_value);
		final TextView screenTimeoutTextView = (TextView) view.findViewById(R.id.screen_timeout_value);
		final TextView mobi_data_status = (TextView) view.findViewById(R.id.mobile_setting_value);
		final TextView wifi_status = (TextView) view.findViewById(R.id.wifi_setting_value);

		final TextView bluetooth_status = (TextView) view.findViewById(R.id.bluetooth_value);
		final TextView auto_sync_status = (TextView) view.findViewById(R.id.automatic_sync_value);
		final TextView vibrate_status = (TextView) view.findViewById(R.id.vibrator_value);

		final TextView feed_back_status = (TextView) view.findViewById(R.id.feedback_value);
		final TextView air_mode_status = (TextView) view.findViewById(R.id.phone_sms_value);
		final SettingItem brightnessItem = (SettingItem) hashMap.get("brightness");

		// A value of -1 is the automatic marker set by captureModeSettings. Any other value is a
		// 0–255 level turned into a truncated percent, e.g. 28 gives 2800/255 = 10 and 77 gives
		// 30.
		if (brightnessItem != null && brightnessItem.isChanged()) {
			screenLightLayout.setVisibility(View.VISIBLE);
			hasChanges = true;
			if (brightnessItem.getValue() == -1) {
				screenLightTextView.setText(R.string.automatic);
			} else {
				screenLightTextView.setText(context
						.getString(R.string.percentage_value, new Object[] { brightnessItem.getValue() * 100 / 255 }));
			}
		}
		/**
		 * screen timeout
		 */
		final SettingItem timeout = (SettingItem) hashMap.get("timeout");
		if (timeout != null && timeout.isChanged()) {
			screen_time_out_layout.setVisibility(View.VISIBLE);
			hasChanges = true;
			// The value is milliseconds and is cut to whole seconds by integer division, e.g.
			// 15000 shows "15" followed by the seconds string.
			screenTimeoutTextView.setText(timeout.getValue() / 1000 + context.getString(R.string.second));
		}
		/**
		 * wifi
		 */
		final SettingItem wifiItem = (SettingItem) hashMap.get("wifi");
		if (wifiItem != null && wifiItem.isChanged()) {
			wifi_layout.setVisibility(View.VISIBLE);
			hasChanges = true;
			// Only 2 counts as off; every other stored value is shown as on, the same test that
			// restoreSettings uses when switching wifi.
			if (wifiItem.getValue() == 2) {
				wifi_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
			} else {
				wifi_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));

			}
		}
		/**
		 * mobile data
		 */
		if (Build.VERSION.SDK_INT > 8) {
			// Read only above API 8, the same guard captureModeSettings uses when adding this key,
			// so the key is absent on older versions anyway.
			final SettingItem mobileDataItem = (SettingItem) hashMap
					.get("mobile");
			if (mobileDataItem != null && mobileDataItem.isChanged()) {
				hasChanges = true;
				mobi_data_layout.setVisibility(View.VISIBLE);
				if (mobileDataItem.isEnabled()) {
					mobi_data_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));
				} else {
					mobi_data_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
				}
			}
		}

		/**
		 * bluetooth
		 */
		if (DeviceUtils.hasBluetooth()) {
			final SettingItem bluetoothItem = (SettingItem) hashMap
					.get("bluetooth");
			// The key is only read when the device has bluetooth hardware; without it the row is
			// hidden explicitly, whatever the map holds.
			if (bluetoothItem != null && bluetoothItem.isChanged()) {
				hasChanges = true;
				bluetooth_layout.setVisibility(View.VISIBLE);
				if (bluetoothItem.isEnabled()) {
					bluetooth_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));
				} else {
					bluetooth_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
				}
			}
		} else {
			bluetooth_layout.setVisibility(View.GONE);
		}

		final SettingItem autoSyncItem = (SettingItem) hashMap
				.get("autosync");
		if (autoSyncItem != null && autoSyncItem.isChanged()) {
			hasChanges = true;
			auto_sync_layout.setVisibility(View.VISIBLE);
			if (autoSyncItem.isEnabled()) {
				auto_sync_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));
			} else {
				auto_sync_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
			}
		}

		final SettingItem vibrateItem = (SettingItem) hashMap
				.get("vibrate");
		if (vibrateItem != null && vibrateItem.isChanged()) {
			hasChanges = true;
			vibrate_layout.setVisibility(View.VISIBLE);
			// Vibrate is judged by its value, not its enabled flag: nonzero is on. That fits both
			// the 1/0 stored for saved modes and the raw vibrate mode recorded for modes 0 and 1.
			if (vibrateItem.getValue() != 0) {
				vibrate_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));
				hasChanges = true;
			} else {
				vibrate_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
			}
		}

		final SettingItem feedbackItem = (SettingItem) hashMap
				.get("feedback");
		if (feedbackItem != null && feedbackItem.isChanged()) {
			hasChanges = true;
			feed_back_layout.setVisibility(View.VISIBLE);
			if (feedbackItem.isEnabled()) {
				feed_back_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));
				hasChanges = true;
			} else {
				feed_back_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
			}
		}

		// estimated standby change in minutes, split into hours and minutes
		final float gain = estimateStandbyGain(context, mode)
				* PreferenceStore.getInstance(context).getStandbyFactor(100) / 100.0f;
		// The estimate in minutes is first scaled by the stored standby factor as a percent (100
		// if unset). For example, an estimate of 300 with factor 80 gives 240, i.e. 4 hours and 0
		// minutes. Hours and minutes come from the absolute value; the sign only picks the colour
		// and the plus or minus wording.
		final int hours = (int) (Math.abs(gain) / 60.0f);
		final int minutes = (int) (Math.abs(gain) % 60.0f);
		final String hoursText = HtmlColorizer.colorize(new StringBuilder()
				.append(hours).append("").toString(),
				(gain > 0.0f) ? HtmlColor.Green : HtmlColor.Red);
		final String minutesText = HtmlColorizer.colorize(new StringBuilder()
				.append(minutes).append("").toString(),
				(gain > 0.0f) ? HtmlColor.Green : HtmlColor.Red);
		String message;
		// Picks the wording by cases. Zero uses the no-change text. An exact number of hours, or
		// less than an hour, uses a single-unit text. Anything else shows both units. For example,
		// 450 gives 7 h 30 min, 300 gives "5 hours", and -50 gives the minus-minutes text with a
		// red 50.
		if (gain == 0.0f) {
			message = context.getString(R.string.after_standby_none);
		} else if ((int) Math.abs(gain) / 60 == 0
				|| (int) Math.abs(gain) % 60 == 0) {
			if ((int) Math.abs(gain) / 60 != 0) {
				String hourMessage;
				if (gain > 0.0f) {
					hourMessage = context.getString(R.string.after_standby_plus_hour, new Object[] { hoursText });
				} else {
					hourMessage = context.getString(R.string.after_standby_minus_hour, new Object[] { hoursText });
				}
				message = hourMessage;
			} else if ((int) Math.abs(gain) % 60 != 0) {
				String minuteMessage;
				if (gain > 0.0f) {
					minuteMessage = context.getString(R.string.after_standby_plus_min, new Object[] { minutesText });
				} else {
					minuteMessage = context.getString(R.string.after_standby_minus_min, new Object[] { minutesText });
				}
				message = minuteMessage;
			} else {
				// Reached when 0 < |gain| < 1, because the int cast drops the fraction and both
				// hours and minutes become 0.
				message = "";
			}
		} else {
			String fullMessage;
			if (gain > 0.0f) {
				fullMessage = context.getString(R.string.after_standby_plus,
						new Object[] { hoursText, minutesText });
			} else {
				fullMessage = context.getString(R.string.after_standby_minus,
						new Object[] { hoursText, minutesText });
			}
			message = fullMessage;
		}

		// Mode 1 always shows the airplane row, so its dialog always counts as having changes.
		// Other modes show it only while airplane mode is currently on, since applying them
		// switches it off.
		if (mode == 1) {
			hasChanges = true;
			airPlane_layout.setVisibility(View.VISIBLE);
			air_mode_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_closed), HtmlColor.Red)));
		} else {
			if (DeviceUtils.isAirplaneModeOn(context.getContentResolver())) {
				hasChanges = true;
				airPlane_layout.setVisibility(View.VISIBLE);
				air_mode_status.setText(Html.fromHtml(HtmlColorizer.colorize(context.getString(R.string.already_opened), HtmlColor.Green)));
			}
		}

		// The standby message appears only when at least one row is visible; otherwise the generic
		// continue text replaces it, even if the estimate is nonzero.
		if (hasChanges) {
			textView.setText(Html.fromHtml(message));
		} else {
			textView.setText(R.string.optimization_continue);
		}
		title_builder.setView(view);

		title_builder.setPositiveButton(
				context.getString(R.string.btn_ok),
				new PositiveDialogListener(dialogCallback));

		title_builder.setNegativeButton(
				context.getString(R.string.btn_cancel),
				new NegativeDialogListener(dialogCallback));

		title_builder.setCancelable(cancelable);
		return title_builder.create();
	}

	/**
	 * Builds the map that buildModeDialog and restoreSettings read. Each item's value or enabled
	 * flag is the target, and changed means that target differs from the device right now. Modes 0
	 * and 1 run identical code with fixed targets; any other mode reads its stored preferences.
	 * Airplane mode is never put in the map.
	 */
	public static HashMap captureModeSettings(
			final ContentResolver contentResolver,
			final Activity activity,
			final AudioManager audioManager, final int mode) {
		final HashMap<String, SettingItem> hashMap = new HashMap<String, SettingItem>();
		// This single item carries brightness in every branch and is put into the map whether or
		// not it is flagged changed.
		final SettingItem seingItem = new SettingItem();
		final PreferenceStore instance = PreferenceStore.getInstance(activity
				.getApplicationContext());
		final ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService("connectivity");
		if (mode == 0) {
			final boolean automaticBrightnessEnabled = DeviceUtils
					.isAutoBrightnessEnabled(contentResolver);
			final int brightness = DeviceUtils
					.getScreenBrightness(contentResolver);
			// Automatic brightness counts as a change even at level 28, because the target is a
			// manual level of 28.
			if (automaticBrightnessEnabled) {
				seingItem.setChanged(true);
			} else {
				if (brightness != 28) {
					seingItem.setChanged(true);
				}
			}
			seingItem.setValue(28);
			hashMap.put("brightness",
					seingItem);
			final SettingItem settingItem = new SettingItem();
			if (DeviceUtils.getScreenOffTimeout(contentResolver, 15000) != 15000) {
				settingItem.setChanged(true);
			}
			settingItem.setValue(15000);
			hashMap.put("timeout", settingItem);
			final SettingItem settingItem2 = new SettingItem();
			if (DeviceUtils.isWifiEnabled(activity)) {
				settingItem2.setChanged(true);
			}
			settingItem2.setValue(2);
			hashMap.put("wifi", settingItem2);
			if (Build.VERSION.SDK_INT > 8) {
				putToggleState(
						DeviceUtils.isMobileDataEnabled(connectivityManager),
						hashMap, "mobile");
			}
			if (DeviceUtils.hasBluetooth()) {
				putToggleState(DeviceUtils.isBluetoothEnabled(), hashMap,
						"bluetooth");
			}
			putToggleState(DeviceUtils.isAutoSyncEnabled(), hashMap, "autosync");
			// For modes 0 and 1, feedback and vibrate are never flagged changed. They only record
			// the current state, so restoreSettings leaves the device alone but still persists the
			// vibrate value.
			final SettingItem settingItem3 = new SettingItem();
			settingItem3.setChanged(false);
			settingItem3.setEnabled(DeviceUtils.isHapticFeedbackEnabled(contentResolver));
			hashMap.put("feedback", settingItem3);
			final SettingItem settingItem4 = new SettingItem();
			settingItem4.setChanged(false);
			settingItem4.setValue(DeviceUtils.getVibrateMode(audioManager));
			hashMap.put("vibrate", settingItem4);
		} else if (mode == 1) {
			final boolean automaticBrightnessEnabled2 = DeviceUtils
					.isAutoBrightnessEnabled(contentResolver);
			final int brightness2 = DeviceUtils
					.getScreenBrightness(contentResolver);
			if (automaticBrightnessEnabled2) {
				seingItem.setChanged(true);
			} else {
				if (brightness2 != 28) {
					seingItem.setChanged(true);
				}
			}
			seingItem.setValue(28);
			hashMap.put("brightness",
					seingItem);
			final SettingItem settingItem = new SettingItem();
			if (DeviceUtils.getScreenOffTimeout(contentResolver, 15000) != 15000) {
				settingItem.setChanged(true);
			}
			settingItem.setValue(15000);
			hashMap.put("timeout", settingItem);
			final SettingItem settingItem2 = new SettingItem();
			if (DeviceUtils.isWifiEnabled(activity)) {
				settingItem2.setChanged(true);
			}
			settingItem2.setValue(2);
			hashMap.put("wifi", settingItem2);
			if (Build.VERSION.SDK_INT > 8) {
				putToggleState(
						DeviceUtils.isMobileDataEnabled(connectivityManager),
						hashMap, "mobile");
			}
			if (DeviceUtils.hasBluetooth()) {
				putToggleState(DeviceUtils.isBluetoothEnabled(), hashMap,
						"bluetooth");
			}
			putToggleState(DeviceUtils.isAutoSyncEnabled(), hashMap, "autosync");
			final SettingItem settingItem3 = new SettingItem();
			settingItem3.setChanged(false);
			settingItem3.setEnabled(DeviceUtils.isHapticFeedbackEnabled(contentResolver));
			hashMap.put("feedback", settingItem3);
			final SettingItem settingItem4 = new SettingItem();
			settingItem4.setChanged(false);
			settingItem4.setValue(DeviceUtils.getVibrateMode(audioManager));
			hashMap.put("vibrate", settingItem4);
		} else {
			// A stored brightness mode of 1 (also the default when unset) means automatic. The
			// item changes only if auto is currently off, and its value then becomes -1. If auto
			// is already on, the item stays unchanged.
			if (instance.getScreenBrightnessMode(mode, 1) == 1) {
				if (!DeviceUtils.isAutoBrightnessEnabled(contentResolver)) {
					seingItem.setChanged(true);
					seingItem.setValue(-1);
				}
			} else {
				// In manual mode the stored level defaults to 77. The item is changed if auto
				// brightness is on or if the current level differs, e.g. a stored 77 against a
				// current 120.
				final int savedBrightness = instance.getScreenBrightness(mode, 77);
				final int screenBrightness = DeviceUtils
						.getScreenBrightness(contentResolver);
				if (DeviceUtils.isAutoBrightnessEnabled(contentResolver)) {
					seingItem.setChanged(true);
				} else {
					if (savedBrightness != screenBrightness) {
						seingItem.setChanged(true);
					}
				}
				seingItem.setValue(savedBrightness);
			}
			hashMap.put("brightness",
					seingItem);
			final SettingItem settingItem5 = new SettingItem();
			final int savedTimeout = instance.getScreenOffTimeout(mode, 30000);
			if (savedTimeout != DeviceUtils.getScreenOffTimeout(contentResolver, 30000)) {
				settingItem5.setChanged(true);
			}
			settingItem5.setValue(savedTimeout);
			hashMap.put("timeout", settingItem5);
			if (Build.VERSION.SDK_INT > 8) {
				final SettingItem settingItem6 = new SettingItem();
				// The default is the current device state, so a mode with no stored mobile flag
				// produces no change.
				final boolean savedMobileData = instance.getMobileData(mode, DeviceUtils.isMobileDataEnabled(connectivityManager));
				if (savedMobileData != DeviceUtils.isMobileDataEnabled(connectivityManager)) {
					settingItem6.setChanged(true);
				}
				settingItem6.setEnabled(savedMobileData);
				hashMap.put("mobile", settingItem6);
			}
			final SettingItem settingItem2 = new SettingItem();
			int wifiState = 0;
			// The wifi setting is read as an int first; if that throws, the stored on/off flag is
			// mapped as true to 0 and false to 2.
			try {
				wifiState = instance.getWifiSetting(mode, 0);
			} catch (Exception ex) {
				if (instance.getWifiSetting(mode, false)) {
					wifiState = 0;
				} else {
					wifiState = 2;
				}
			}
			// Both sides are reduced to "on": for example, a stored 2 (off) while wifi is on
			// compares false with true and is flagged changed.
			if ((wifiState != 2) != DeviceUtils.isWifiEnabled(activity)) {
				settingItem2.setChanged(true);
			}
			settingItem2.setValue(wifiState);
			hashMap.put("wifi", settingItem2);
			if (DeviceUtils.hasBluetooth()) {
				final SettingItem settingItem7 = new SettingItem();
				final boolean savedBluetooth = instance.getBluetoothSetting(mode);
				if (savedBluetooth != DeviceUtils.isBluetoothEnabled()) {
					settingItem7.setChanged(true);
				}
				settingItem7.setEnabled(savedBluetooth);
				hashMap.put("bluetooth", settingItem7);
			}
			final SettingItem settingItem8 = new SettingItem();
			final boolean savedAutoSync = instance.getMasterSyncAutoMatically(mode);
			if (savedAutoSync != DeviceUtils.isAutoSyncEnabled()) {
				settingItem8.setChanged(true);
			}
			settingItem8.setEnabled(savedAutoSync);
			hashMap.put("autosync", settingItem8);
			final SettingItem settingItem9 = new SettingItem();
			final boolean savedVibrate = instance.isVibrateMode(mode);
			if (savedVibrate != (DeviceUtils.getVibrateMode(audioManager) != 0)) {
				settingItem9.setChanged(true);
			}
			// Stored as 1 or 0 so that restoreSettings' equals-1 test and the dialog's nonzero
			// test read it the same way.
			settingItem9.setValue((int) (savedVibrate ? 1 : 0));
			hashMap.put("vibrate", settingItem9);
			final SettingItem settingItem10 = new SettingItem();
			final boolean savedFeedback = instance.isFeedback(mode);
			if (savedFeedback != DeviceUtils.isHapticFeedbackEnabled(contentResolver)) {
				settingItem10.setChanged(true);
			}
			settingItem10.setEnabled(savedFeedback);
			hashMap.put("feedback", settingItem10);
		}
		return hashMap;
	}

	/**
	 * Does nothing if the shared notifier field has been cleared; otherwise it shows the message
	 * through that one shared instance.
	 */
	public static void showMessage(final Activity activity, final String message) {
		if (PowerModeHelper.notifier != null) {
			PowerModeHelper.notifier.show(activity, -1, message);
		}
	}

	/**
	 * Writes the mode's stored preferences straight to the device without comparing first. There
	 * is no map and no counter, so every setting is written even if it already matches. Airplane
	 * mode is handled first: on for mode 1, and switched off for other modes only if it is on.
	 */
	public static void applyMode(final Context context, final int mode) {
		final PreferenceStore instance = PreferenceStore.getInstance(context);
		final ContentResolver contentResolver = context.getContentResolver();
		final AudioManager audioManager = (AudioManager) context.getSystemService("audio");
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		if (mode == 1) { // airplane
			DeviceUtils.setAirplaneMode(context, contentResolver, true);
		} else {
			if (DeviceUtils.isAirplaneModeOn(contentResolver)) {
				DeviceUtils.setAirplaneMode(context, contentResolver, false);
			}
		}
		// With no stored brightness mode the default 1 selects automatic brightness, and the
		// stored level is then not applied.
		if (instance.getScreenBrightnessMode(mode, 1) == 1) {
			DeviceUtils.setScreenBrightnessMode(contentResolver, 1);
		} else {
			DeviceUtils.setScreenBrightnessMode(contentResolver, 0);
			DeviceUtils.setScreenBrightness(
					contentResolver,
					instance.getScreenBrightness(mode, 77),
					context);
		}
		DeviceUtils.setScreenOffTimeout(contentResolver,
				instance.getScreenOffTimeout(mode, 30000));
		int wifiState = 0;
		try {
			wifiState = instance.getWifiSetting(mode, 0);
		} catch (Exception ex) {
			if (instance.getWifiSetting(mode, false)) {
				wifiState = 0;
			} else {
				wifiState = 2;
			}
		}
		// == binds tighter than ^, so this is !(wifiState == 2): wifi is enabled for every state
		// except 2.
		DeviceUtils
				.setWifiEnabled(context, true ^ wifiState == 2);
		if (Build.VERSION.SDK_INT > 8) {
			// Modes 0 and 1 always turn mobile data off, whatever is stored. Other modes default
			// to the current state when unset, so that write leaves it as it is.
			if (mode == 0 || mode == 1) {
				DeviceUtils.setMobileDataEnabled(
						connectivityManager, false);
			} else {
				if (instance.getMobileData(mode, DeviceUtils.isMobileDataEnabled(connectivityManager))) {
					DeviceUtils.setMobileDataEnabled(connectivityManager, true);
				} else {
					DeviceUtils
							.setMobileDataEnabled(connectivityManager, false);
				}
			}
		}
		if (instance.getBluetoothSetting(mode)) {
			DeviceUtils.enableBluetooth();
		} else {
			DeviceUtils.disableBluetooth();
		}
		DeviceUtils.setAutoSync(instance.getMasterSyncAutoMatically(mode));
		// Vibrate and haptic feedback are left alone for modes 0 and 1, just as
		// captureModeSettings never flags them changed for those modes.
		if (mode != 0 && mode != 1) {
			if (instance.isVibrateMode(mode)) {
				DeviceUtils.enableSilentVibrate(audioManager, contentResolver);
			} else {
				DeviceUtils.disableSilentVibrate(audioManager, contentResolver);
			}
		}
		if (mode != 0 && mode != 1) {
			DeviceUtils.setHapticFeedback(contentResolver,
					instance.isFeedback(mode));
		}
	}

	public static void startWorker(Handler handler) {
		new DelayedMessage0Thread(handler).start();
	}

	public static void startModeWorker(Handler handler, int delayMillis) {
		new TimedMessage3Thread(delayMillis, handler).start();
	}

	public static void startNamedWorker(final Handler handler,
			final String arg) {
		// The static field is written before start(), so the new thread sees this value. A later
		// call replaces it for everyone.
		PowerModeHelper.taskArg = arg;
		new DelayedMessage1Thread(handler).start();
	}

	public static void startNamedModeWorker(final Handler handler,
			final String arg, final int mode) {
		PowerModeHelper.taskArg = arg;
		// Both statics are set before the thread starts, and Thread.start makes these writes
		// visible to the started thread.
		PowerModeHelper.taskMode = mode;
		new DelayedMessage2Thread(handler).start();
	}

	/**
	 * All source values are read before any write, so passing the same mode for source and target
	 * writes back identical values. When unset in the source, the defaults are brightness mode 0,
	 * level 77, timeout 30000 and mobile data false. Mobile data is copied only above API 8,
	 * leaving the target's flag untouched on older versions.
	 */
	public static void copyModeSettings(final PreferenceStore preferenceStore,
			final int targetMode, final int sourceMode) {
		final int brightnessMode = preferenceStore.getScreenBrightnessMode(sourceMode, 0);
		final int brightness = preferenceStore.getScreenBrightness(sourceMode, 77);
		final int timeout = preferenceStore.getScreenOffTimeout(sourceMode, 30000);
		int wifiState = 0;
		try {
			wifiState = preferenceStore.getWifiSetting(sourceMode, 0);
		} catch (Exception ex) {
			if (preferenceStore.getWifiSetting(sourceMode, false)) {
				wifiState = 0;
			} else {
				wifiState = 2;
			}
		}
		final boolean bluetooth = preferenceStore.getBluetoothSetting(sourceMode);
		final boolean autoSync = preferenceStore.getMasterSyncAutoMatically(sourceMode);
		final boolean vibrate = preferenceStore.isVibrateMode(sourceMode);
		final boolean feedback = preferenceStore.isFeedback(sourceMode);
		preferenceStore.setScreenBrightnessMode(targetMode, brightnessMode);
		preferenceStore.setScreenBrightness(targetMode, brightness);
		preferenceStore.setScreenOffTimeout(targetMode, timeout);
		if (Build.VERSION.SDK_INT > 8) {
			preferenceStore.setMobileData(targetMode, preferenceStore.getMobileData(sourceMode, false));
		}
		preferenceStore.setWifiSetting(targetMode, wifiState);
		preferenceStore.setBluetoothSetting(targetMode, bluetooth);
		preferenceStore.setMasterSyncAutoMatically(targetMode, autoSync);
		preferenceStore.setVibrateMode(targetMode, vibrate ? 1 : 0);
		preferenceStore.setFeedBack(targetMode, feedback);
	}

	/**
	 * Applies each changed entry of a map from captureModeSettings to the device. It resets
	 * counter.value to 0 and adds one per setting written, so a map where only brightness and wifi
	 * changed leaves 2. The airplane-mode switch at the start is not counted.
	 */
	public static void restoreSettings(final HashMap map,
			final ContentResolver contentResolver,
			final Activity activity,
			final AudioManager audioManager, final int mode,
			final Counter counter) {
		counter.value = 0;
		final PreferenceStore instance = PreferenceStore.getInstance(activity.getApplicationContext());
		final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
		if (mode == 1) {
			DeviceUtils.setAirplaneMode(activity, contentResolver, true);
		} else {
			if (DeviceUtils.isAirplaneModeOn(contentResolver)) {
				DeviceUtils.setAirplaneMode(activity, contentResolver, false);
			}
		}
		final SettingItem penSettingItem = (SettingItem) map.get("brightness");
		if (penSettingItem != null && penSettingItem.isChanged()) {
			if (penSettingItem.getValue() == -1) {
				DeviceUtils.setScreenBrightnessMode(contentResolver, 1);
			} else {
				DeviceUtils.setScreenBrightnessMode(contentResolver, 0);
				DeviceUtils.applyBrightness(contentResolver, activity,
						penSettingItem.getValue());
			}
			final Counter counter2 = counter;
			counter2.value++;
		}
		// For modes 0 and 1, the brightness target is persisted as manual mode with the item's
		// value (28 when the map came from captureModeSettings), so later applyMode and estimate
		// calls read it. The item is used here without a null check, so such maps must contain
		// "brightness".
		if (mode == 1 || mode == 0) {
			instance.setScreenBrightnessMode(mode, 0);
			instance.setScreenBrightness(mode, penSettingItem.getValue());
		}

		final SettingItem timeoutItem = (SettingItem) map.get("timeout");
		if (timeoutItem != null && timeoutItem.isChanged()) {
			DeviceUtils
					.setScreenOffTimeout(contentResolver, timeoutItem.getValue());
			final Counter counter3 = counter;
			++counter3.value;
		}
		if (Build.VERSION.SDK_INT > 8) {
			// Modes 0 and 1 store mobile data as off even when the item is unchanged, in line with
			// applyMode forcing it off for them.
			if (mode == 0 || mode == 1) {
				instance.setMobileData(mode, false);
			}
			final SettingItem settingItem = (SettingItem) map.get("mobile");
			if (settingItem != null && settingItem.isChanged()) {
				if (settingItem.isEnabled()) {
					DeviceUtils.setMobileDataEnabled(connectivityManager,
							true);
				} else {
					DeviceUtils.setMobileDataEnabled(connectivityManager,
							false);
				}
				final Counter counter4 = counter;
				++counter4.value;
			}
		}
		final SettingItem settingItem2 = (SettingItem) map.get("wifi");
		if (settingItem2 != null && settingItem2.isChanged()) {
			// Same precedence as in applyMode: the setting becomes !(value == 2), so wifi turns on
			// for any value except 2.
			DeviceUtils.setWifiEnabled(activity, true ^ settingItem2.getValue() == 2);
			final Counter counter5 = counter;
			++counter5.value;
		}
		final SettingItem settingItem3 = (SettingItem) map
				.get("bluetooth");
		if (settingItem3 != null && settingItem3.isChanged()) {
			if (settingItem3.isEnabled()) {
				DeviceUtils.enableBluetooth();
			} else {
				DeviceUtils.disableBluetooth();
			}
			final Counter counter6 = counter;
			++counter6.value;
		}
		final SettingItem settingItem4 = (SettingItem) map
				.get("autosync");
		if (settingItem4 != null && settingItem4.isChanged()) {
			DeviceUtils.setAutoSync(settingItem4.isEnabled());
			final Counter counter7 = counter;
			++counter7.value;
		}
		final SettingItem settingItem5 = (SettingItem) map
				.get("vibrate");
		if (settingItem5 != null && settingItem5.isChanged()) {
			// Only a value of exactly 1 enables silent vibrate; any other value disables it.
			if (settingItem5.getValue() == 1) {
				DeviceUtils.enableSilentVibrate(audioManager,
						contentResolver);
			} else {
				DeviceUtils.disableSilentVibrate(audioManager,
						contentResolver);
			}
			final Counter counter8 = counter;
			++counter8.value;
		}
		// For modes 0 and 1, this persists the vibrate value even when unchanged; with a map from
		// captureModeSettings that is the device's vibrate mode at capture time. The entry must be
		// present here.
		if (mode == 1 || mode == 0) {
			instance.setVibrateMode(mode, settingItem5.getValue());
		}
		final SettingItem settingItem6 = (SettingItem) map
				.get("feedback");
		if (settingItem6 != null && settingItem6.isChanged()) {
			DeviceUtils
					.setHapticFeedback(contentResolver, settingItem6.isEnabled());
			final Counter counter9 = counter;
			++counter9.value;
		}
	}

	// Target state is off; the item counts as changed while the setting is currently on.
	private static void putToggleState(final boolean currentlyEnabled,
			final HashMap hashMap, final String key) {
		final SettingItem settingItem = new SettingItem();
		// The if/else amounts to setChanged(currentlyEnabled), while enabled is always the off
		// target.
		if (currentlyEnabled) {
			settingItem.setChanged(true);
		} else {
			settingItem.setChanged(false);
		}
		settingItem.setEnabled(false);
		hashMap.put(key, settingItem);
	}

	/**
	 * Returns the estimated change in standby minutes if the mode's stored preferences replaced
	 * the current device state. Turning something off adds and turning it on subtracts. The
	 * weights are: airplane 300, brightness up to 150, timeout, mobile, wifi, bluetooth and
	 * auto-sync 150 each, vibrate and feedback 50 each. For example, switching to mode 1 with
	 * airplane off and stored wifi off, bluetooth off while both are on gives 300 + 150 + 150 =
	 * 600.
	 */
	private static float estimateStandbyGain(final Context context,
			final int mode) {
		float gain = 0.0f;
		final ContentResolver contentResolver = context.getContentResolver();
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService("connectivity");
		final PreferenceStore instance = PreferenceStore.getInstance(context);
		final boolean airplaneModeOn = DeviceUtils
				.isAirplaneModeOn(contentResolver);
		// Nothing is added when airplane mode already matches the target, i.e. on for mode 1 and
		// off for the others.
		if (!airplaneModeOn && mode == 1) {
			gain = 300.0f;
		} else {
			if (airplaneModeOn && mode != 1) {
				gain = -300.0f;
			}
		}
		final int screenBrightnessMode = DeviceUtils
				.getScreenBrightnessMode(contentResolver);
		final int savedBrightnessMode = instance.getScreenBrightnessMode(mode, 1);
		final int screenBrightness = DeviceUtils
				.getScreenBrightness(contentResolver);
		final int savedBrightness = instance.getScreenBrightness(mode, 77);
		// Counted only when the current and stored brightness modes are both manual; an unset
		// stored mode defaults to 1 and skips this term. The gain is linear, e.g. current 255 and
		// stored 77 give 178 × 150 / 255 ≈ 104.7 minutes, and raising the level gives a negative
		// term.
		if (screenBrightnessMode == savedBrightnessMode && savedBrightnessMode == 0) {
			gain += (screenBrightness - savedBrightness) * 150.0f / 255.0f;
		}
		final int screenOffTimeout = DeviceUtils.getScreenOffTimeout(
				contentResolver, 15000);
		final int savedTimeout = instance.getScreenOffTimeout(mode, 30000);
		// Only crossing between the two bands counts: at most 30 s going to at least 60 s
		// subtracts 150, the reverse adds 150. Moves such as 15000 to 30000 or 30000 to 45000 add
		// nothing.
		if (screenOffTimeout != savedTimeout) {
			if (screenOffTimeout <= 30000 && savedTimeout >= 60000) {
				gain -= 150.0f;
			} else {
				if (screenOffTimeout >= 60000 && savedTimeout <= 30000) {
					gain += 150.0f;
				}
			}
		}
		if (Build.VERSION.SDK_INT > 8) {
			final boolean mobileDataEnabled = DeviceUtils
					.isMobileDataEnabled(connectivityManager);
			// The stored flag defaults to the current state, so an unset mobile preference adds
			// nothing.
			final boolean savedMobileData = instance.getMobileData(mode, DeviceUtils.isMobileDataEnabled(connectivityManager));
			if (mobileDataEnabled != savedMobileData) {
				if (savedMobileData) {
					gain -= 150.0f;
				} else {
					gain += 150.0f;
				}
			}
		}
		final int currentWifiState = DeviceUtils.isWifiEnabled(context) ? 0 : 2;
		// An unset wifi preference defaults to 2 (off), so while wifi is on, a mode without one
		// adds 150.
		int savedWifiState = 2;
		// Wifi state is encoded as 0 for on and 2 for off. If the stored state cannot be read, the
		// older on/off flag decides, as in captureModeSettings and applyMode.
		try {
			savedWifiState = instance.getWifiSetting(mode, savedWifiState);
		} catch (Exception ex) {
			savedWifiState = instance.getWifiSetting(mode, false) ? 0 : 2;
		}
		// Because of the inner checks, only stored values 0 and 2 can contribute; any other stored
		// value that differs from the current state adds nothing.
		if (currentWifiState != savedWifiState) {
			if (savedWifiState == 0) {
				gain -= 150.0f;
			} else {
				if (savedWifiState == 2) {
					gain += 150.0f;
				}
			}
		}
		if (DeviceUtils.hasBluetooth()) {
			final boolean bluetoothEnabled = DeviceUtils.isBluetoothEnabled();
			final boolean savedBluetooth = instance.getBluetoothSetting(mode);
			if (bluetoothEnabled != savedBluetooth) {
				if (savedBluetooth) {
					gain -= 150.0f;
				} else {
					gain += 150.0f;
				}
			}
		}
		final boolean autoSyncEnabled = DeviceUtils.isAutoSyncEnabled();
		final boolean savedAutoSync = instance.getMasterSyncAutoMatically(mode);
		if (autoSyncEnabled != savedAutoSync) {
			if (savedAutoSync) {
				gain -= 150.0f;
			} else {
				gain += 150.0f;
			}
		}
		final boolean vibrateOn = DeviceUtils
				.getVibrateMode((AudioManager) context
						.getSystemService("audio")) != 0;
		final boolean savedVibrate = instance.isVibrateMode(mode);
		// For modes 0 and 1 the target equals the current state, so vibrate never contributes,
		// matching applyMode which leaves vibrate alone for them.
		final boolean targetVibrate = (mode != 1 && mode != 0) ? savedVibrate : vibrateOn;
		if (vibrateOn != targetVibrate) {
			if (targetVibrate) {
				gain -= 50.0f;
			} else {
				gain += 50.0f;
			}
		}
		final boolean hapticFeedbackEnabled = DeviceUtils
				.isHapticFeedbackEnabled(contentResolver);
		final boolean savedFeedback = instance.isFeedback(mode);
		// Unlike vibrate, feedback compares the stored flag in every mode, including 0 and 1.
		if (hapticFeedbackEnabled != savedFeedback) {
			if (savedFeedback) {
				gain -= 50.0f;
			} else {
				gain += 50.0f;
			}
		}
		return gain;
	}
}
