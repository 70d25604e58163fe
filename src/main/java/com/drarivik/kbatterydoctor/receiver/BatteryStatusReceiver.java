/*
 * Tracks battery state across broadcasts and drives the charging status notification, the
 * low-battery alert, the automatic switch into and out of a low-power mode, and a top-up timer
 * after a full charge. start registers it for the system battery broadcast, the app's own
 * ACTION_BATTERY_CHANGED and action_change_mode, and stop unregisters it, so one instance lives
 * across broadcasts and its fields carry state between them. A system broadcast may start a
 * one-minute repeating alarm once the level reaches its maximum while charging. Each tick counts
 * minutes since then, and after 25 the full-charge notification fires and the alarm stops.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.BatteryChargingDoneActivity;
import com.drarivik.kbatterydoctor.BatteryLevelRecorder;
import com.drarivik.kbatterydoctor.DisplayUtil;
import com.drarivik.kbatterydoctor.PowerModeHelper;
import com.drarivik.kbatterydoctor.ScreenSaverActivity;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.kpref.PreferenceManager;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.NotificationHelper;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BatteryStatusReceiver extends BroadcastReceiver {

	/**
	 * Low-battery alert latch: cleared after the alert shows, and set again once the level moves 5
	 * points from the threshold or a charger is plugged in.
	 */
	private boolean notifyEnabled = true;
	/**
	 * Reloaded from the open-low-mode preference on each system broadcast; true means the
	 * automatic switch into low mode is armed.
	 */
	private boolean superModeEnabled = false;

	// 是否开始充电
	private boolean chargingStarted = false;

	// 电池提示是否需要改变
	private boolean tipPending = true;

	// 充电完成通知是否已显示
	private boolean fullNotified = false;

	// 拔掉充电器后，下次插入时是否需要提示
	private boolean pendingUnplug = false;

	private ArrayList specialModels = null;

	/**
	 * Set once in start. When true, the level is reported as 100 for five minutes after an unplug
	 * that ends a top-up, and minute ticks store 100 while plugged.
	 */
	private boolean needsWorkaround = false;
	private boolean skipLevelUpdate = false;
	/**
	 * True until 95% is seen during a charge; reset on every unplugged broadcast.
	 */
	private boolean plateauPending = true;

	// 从开始充电到充满需要的分钟数
	private int targetMinutes = 130;

	Context appContext = null;

	/**
	 * Time of the first unplugged broadcast after a top-up phase, 0 while plugged; the workaround
	 * override lasts 300,000 ms (five minutes) from it.
	 */
	private long zeroCheckTime;

	private long currentTime;
	/**
	 * Set when 95% is first seen while plugged; more than 30 minutes later, any plugged level
	 * below 100 is reported as 100.
	 */
	private long plateauStartTime;
	private long lastPluggedTime;

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	Handler handler = new Handler();

	Runnable tickTask = new BatteryStatusTask(this);

	/**
	 * The stored low-mode level is an index into this array, not a percentage.
	 */
	private int[] lowBatteryLevels;

	/**
	 * Learned minutes for a full charge, read once in start; used as targetMinutes only when
	 * between 1 and 239.
	 */
	private int savedChargeRate;

	PreferenceStore prefs;

	private AudioManager audioManager;
	private int plugType;

	/**
	 * tipType and tipText keep the last display status and text, so action_change_mode can redraw
	 * the notification without recomputing them.
	 */
	private int tipType;

	private String tipText;

	private Calendar calendar;

	private long nowTime;

	/**
	 * 停止服务
	 */
	public final void stop(Context mContext) {
		// Must follow start on the same context, since unregisterReceiver throws for a receiver
		// that is not registered there.
		if (null != mContext) {
			handler.removeCallbacks(tickTask);

			mContext.unregisterReceiver(this);
		}
	}

	private static final String FORMAT_HOUR_MIN = "HH:mm";

	private int batteryLevel;

	/**
	 * Set on each unplugged broadcast; paired with lastFullTime to measure minutes from the last
	 * full reading to the unplug.
	 */
	private long unplugStartTime;

	private float remainingMinutes;

	private float tipMinutes;

	/**
	 * Minutes since topUpStartTime.
	 */
	private int elapsedMinutes;

	/**
	 * Time the level reached its maximum while charging; 0 means no top-up phase. It is persisted
	 * as the next phase so a later broadcast can reload it.
	 */
	private long topUpStartTime;

	private long lastFullTime;

	private int lowBatteryThreshold;

	/**
	 * 启动服务
	 */
	public final void start(Context context) {
		appContext = context.getApplicationContext();
		prefs = PreferenceStore.getInstance(context.getApplicationContext());
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		intentFilter
				.addAction("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
		intentFilter.addAction("action_change_mode");
		context.registerReceiver(this, intentFilter);

		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		lowBatteryLevels = context.getResources().getIntArray(
				R.array.low_battery_list_value);

		specialModels = new ArrayList();
		specialModels.add("GT-S5830I");
		specialModels.add("GT-S5830");
		specialModels.add("G3");
		specialModels.add("HERO");
		specialModels.add("HERO200");
		specialModels.add("XZD_HERO_CDMA");
		specialModels.add("G6");
		specialModels.add("LEGEND");
		specialModels.add("HTC LEGEND");
		specialModels.add("G12");
		specialModels.add("DESIRE S");
		specialModels.add("HTC DESIRE S");
		specialModels.add("HD7");
		specialModels.add("WILDFIRE S");
		specialModels.add("HTC WILDFIRE S");
		specialModels.add("HTC CHACHA A810B");
		specialModels.add("GT-I9003");
		specialModels.add("GT-I9003L");

		// Model matching ignores case only on the device side; the manufacturer checks are
		// case-sensitive, so "motorola" must be lower-case.
		if (specialModels.contains(Build.MODEL.toUpperCase())) {
			needsWorkaround = true;
		} else if (Build.MANUFACTURER.contains("motorola")) {
			needsWorkaround = true;
		} else if (Build.MANUFACTURER.contains("MIUI")
				|| Build.ID.contains("MIUI") || Build.MODEL.contains("MIUI")) {
			needsWorkaround = true;
		} else if (Build.MANUFACTURER.contains("DXROM")
				|| Build.ID.contains("DXROM") || Build.MODEL.contains("DXROM")) {
			needsWorkaround = true;
		}

		// 充电屏显示 Reset 信息
		DisplayUtil.reset(appContext);
		// 重置屏幕高度
		prefs.setScreenHeight(0);
		// calculate charge speed
		savedChargeRate = prefs.getAnalysisChargeEstimate();

		// 下一个零点后执行
		handler.postDelayed(tickTask, nextMidnightMillis() + 10
				- System.currentTimeMillis());

	}

	/**
	 * 更新充电百分比Notification
	 */
	private int updateTipAndLevel(int batteryStatus, Context context) {

		// Maps the battery status to a display status: 10 when not charging, 1 when charging at
		// 80% or less, 2 when charging above 80%, 3 when full with under 25 top-up minutes, and 6
		// when full after that. Any other status is returned unchanged, with the waiting text and
		// tipMinutes of 0.
		int displayStatus = batteryStatus;

		tipText = context.getString(R.string.tip_waitcharge);
		tipMinutes = 0;
		switch (batteryStatus) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN: // 1
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // 4
		case BatteryManager.BATTERY_STATUS_DISCHARGING: // 3
			remainingMinutes = DisplayUtil.estimateRemainingTime(context,
					audioManager, prefs, batteryLevel);

			tipText = noChargeTip(context);
			displayStatus = 10;
			tipType = displayStatus;
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING: // 2

			remainingMinutes = DisplayUtil.estimateRemainingTime(context,
					audioManager, prefs, batteryLevel);
			// tipMinutes is the remaining fraction times targetMinutes plus 25 for
			// top-up; at 60% with 130 that is 0.4*130+25 = 77.
			if (80 >= batteryLevel) {
				tipMinutes = (100 - batteryLevel) / 100.0F * targetMinutes
						+ 25.0F;
				tipText = context.getString(R.string.tip_charging_done_time,
						formatEta(tipMinutes));
				// Both branches use the same estimate; only the status code separates 80% or less
				// (1) from above 80% (2).
				displayStatus = 1;
				tipType = displayStatus;
			} else {

				tipMinutes = (100 - batteryLevel) / 100.0F * targetMinutes
						+ 25.0F;
				tipText = context.getString(R.string.tip_charging_done_time,
						formatEta(tipMinutes));
				displayStatus = 2;
				tipType = displayStatus;
			}
			break;
		case BatteryManager.BATTERY_STATUS_FULL: // 5
			remainingMinutes = DisplayUtil.estimateRemainingTime(context,
					audioManager, prefs, batteryLevel);

			// Top-up countdown from 25 minutes: 10 elapsed minutes gives 15 and an ETA 15 minutes
			// from now.
			if (elapsedMinutes < 25) {
				displayStatus = 3;
				tipType = displayStatus;
				tipMinutes = 25 - elapsedMinutes;
				tipText = context.getString(R.string.tip_charging_done_time,
						formatEta(tipMinutes));
			} else {
				tipText = noChargeTip(context);
				displayStatus = 6; // fully charged
				tipType = displayStatus;
			}
			break;

		default:
			break;
		}

		prefs.setBatteryRemainLength(tipMinutes);

		int selectedModeIndex = prefs.getCustomUserModeSelectedIndex(-1);

		NotificationHelper.showStatusNotificationIfEnabled(context,
				batteryLevel, displayStatus, selectedModeIndex, tipText);
		return displayStatus;
	}

	/**
	 * 取得下一个零点的毫秒数
	 * 
	 * @return 毫秒数
	 */
	public static long nextMidnightMillis() {
		// Calendar.HOUR is the 12-hour field, so AM_PM is also set to AM to reach 00:00:00.000
		// today; one day is then added.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.set(Calendar.HOUR, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		tomorrow.set(Calendar.AM_PM, Calendar.AM);
		return tomorrow.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
	}

	private String formatEta(float tipMinutes) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar is lenient, so overflow rolls over: at 14:50 with 77 minutes, hours is 1 and
		// minutes is 17, giving hour 15 and minute 67, which formats as 16:07.
		int totalMinutes = (int) tipMinutes;
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60; // minutes
		int hour = calendar.get(Calendar.HOUR_OF_DAY) + hours;
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		int minute = calendar.get(Calendar.MINUTE) + minutes; // Add minutes
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0); // Round down to minute boundary
		calendar.set(Calendar.MILLISECOND, 0);

		SimpleDateFormat dateMinute = new SimpleDateFormat(FORMAT_HOUR_MIN);
		return dateMinute.format(calendar.getTime());
	}

	private void scheduleBatteryAlarm(Context context) {

		Intent intent = new Intent(
				"com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// Uses RTC_WAKEUP, first firing now and then every minute; the implicit broadcast reaches
		// this receiver through its registered action.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				alarmIntent);
	}

	private void cancelBatteryAlarm(Context context) {
		if (null == alarmManager)
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

		// Rebuilt when absent, so the alarm can be cancelled even if this instance never set it,
		// because PendingIntent matching uses an equal intent.
		if (null == alarmIntent) {
			Intent intent = new Intent(
					"com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED");
			alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		}

		alarmManager.cancel(alarmIntent);

		NotificationHelper.cancelCycleChargingNotification(context);
	}

	/**
	 * 默认或没停靠的充电百分比Notification显示文字
	 */
	private String noChargeTip(Context context) {
		// Bands are 100 full, 51 to 99 good, 21 to 50 mid, and anything else bad. The string gets
		// hours and minutes, so 135.5 minutes gives 2 and 15.
		int tip_id = R.string.tip_nocharge_bad;
		if (batteryLevel == 100) {
			tip_id = R.string.tip_nocharge_full;
		} else if (50 < batteryLevel && batteryLevel <= 99) {
			tip_id = R.string.tip_nocharge_good;
		} else if (20 < batteryLevel && batteryLevel <= 50) {
			tip_id = R.string.tip_nocharge_mid;
		}
		return context.getString(tip_id, (int) remainingMinutes / 60,
				(int) remainingMinutes % 60);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

			// Level and scale both go through DeviceUtils; the level counts as full when it equals
			// the normalised scale.
			batteryLevel = intent.getIntExtra("level", 0);
			batteryLevel = DeviceUtils.getBatteryLevel(batteryLevel);
			int maxLevel = DeviceUtils
					.normalizeBatteryLevel(intent.getIntExtra("scale", 100));
			int batteryStatus = intent.getIntExtra("status",
					BatteryManager.BATTERY_STATUS_UNKNOWN);
			int plugged = intent.getIntExtra("plugged", 0);

			// 定义最低端阀值以及提醒平常时候相对最低端阀值范围的范围
			String lowBatteryThresholdVal = PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							"low_battery_notification_list", "30");

			lowBatteryThreshold = Integer.parseInt(lowBatteryThresholdVal);

			plugType = plugged;
			// AC gives 130 minutes and USB gives 150; other plug types and unplugged keep the
			// previous target.
			switch (plugType) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				targetMinutes = 130;
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				targetMinutes = 150;
				break;
			default:
				break;
			}

			// calculate charge speed
			if (0 < savedChargeRate && savedChargeRate < 240) {
				targetMinutes = savedChargeRate;
			}
			// 儲存充電方式(插插座還是usb)
			prefs.setPluggedStatus(plugType);

			// 低电量提醒
			// 非充电时，当电量在低电量提醒值以下3以内时显示低电量提醒
			// 显示过后，必须等电量偏离提醒值5以上才能显示下一个低电量提醒
			if (notifyEnabled && 0 == plugged
					&& prefs.isLowBatteryNotification()) {
				if (lowBatteryThreshold - 3 <= batteryLevel
						&& batteryLevel <= lowBatteryThreshold
						&& batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) {

					NotificationHelper.showLowBatteryNotification(
							appContext, lowBatteryThreshold);
					notifyEnabled = false;
				}
			}

			// 控制再次显示
			if (!notifyEnabled
					&& (batteryLevel <= lowBatteryThreshold - 5 || batteryLevel >= lowBatteryThreshold + 5)) {
				notifyEnabled = true;
				NotificationHelper.cancelLowBatteryNotification(appContext);
			}

			superModeEnabled = prefs.isOpenLowMode();

			// The automatic switch needs battery power, the switch preference on, airplane mode
			// off and the armed flag.
			if (superModeEnabled && 0 == plugged
					&& prefs.isLowModeSwitch()
					&& !DeviceUtils.isAirplaneModeOn(context.getContentResolver())) {

				// 省电模式阀值
				int value = prefs.getLowModeLevel(30);

				// Saves the current mode, applies the low mode and disarms, so the switch happens
				// once until the level climbs back above the threshold.
				if (superModeEnabled
						&& batteryLevel <= lowBatteryLevels[value]
						&& batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) {

					String tempLowModename = prefs
							.getCurrentSavingMode(context
									.getString(R.string.defualt_mode));
					int tempLowModepos = prefs.getCustomUserModeSelectedIndex(2);

					// 记住用户当前的模式
					prefs.setTempLowModeName(tempLowModename);
					prefs.setTempLowModePosition(tempLowModepos);

					String lowModename = prefs.getLowModeName(context
							.getString(R.string.super_mode));
					int lowModepos = prefs.getLowModePosition(0);

					prefs.setCurrentSavingMode(lowModename);
					prefs.setCustomUserModeSelectedIndex(lowModepos);

					// 设置状态为关
					superModeEnabled = false;
					PowerModeHelper.applyMode(context, lowModepos);
					prefs.setOpenLowMode(superModeEnabled);
				}
			}

			// Runs whenever the flag is false and the level is above the threshold, plugged or
			// not. The saved mode is restored only if the low mode is still selected, and the
			// switch is re-armed either way.
			if (!superModeEnabled
					&& batteryLevel > lowBatteryLevels[prefs.getLowModeLevel(30)]) {
				String tempLowModename = prefs.getTempLowModeName(context
						.getString(R.string.super_mode));
				int tempLowModepos = prefs.getTempLowModePosition();

				int lowModepos = prefs.getLowModePosition(0);

				// 判断用户有没有修改当前的模式，没修改时才自动切换为用户记住的模式
				if (prefs.getCustomUserModeSelectedIndex(0) == lowModepos) {
					prefs.setCurrentSavingMode(tempLowModename);
					prefs.setCustomUserModeSelectedIndex(tempLowModepos);

					PowerModeHelper.applyMode(appContext, tempLowModepos);

				}
				// 设置状态为开
				superModeEnabled = true;
				prefs.setOpenLowMode(superModeEnabled);
			}

			if (batteryLevel == maxLevel
					&& (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL))
				lastFullTime = System.currentTimeMillis();

			if (0 == plugged) {
				if (fullNotified) {
					NotificationHelper.cancelChargingNotification(appContext);
					NotificationHelper
							.cancelCycleChargingNotification(appContext);
					fullNotified = false;
				}
				// chargingStarted is cleared later in this branch, so only the first unplugged
				// broadcast after a top-up sets this time.
				if (chargingStarted)
					zeroCheckTime = System.currentTimeMillis();
				if (needsWorkaround) {
					currentTime = System.currentTimeMillis();
					if (batteryLevel != 100)
						if (zeroCheckTime != 0
								&& currentTime - zeroCheckTime < 300000) {
							skipLevelUpdate = true;
							batteryLevel = 100;
						}
				}

				// Unplugging clears all charge tracking and stops the minute alarm; pendingUnplug
				// arms the plug-in prompts for the next charge.
				plateauPending = true;
				plateauStartTime = 0;
				lastPluggedTime = 0;

				topUpStartTime = 0;
				unplugStartTime = System.currentTimeMillis();

				chargingStarted = false;
				elapsedMinutes = 0;
				cancelBatteryAlarm(appContext);

				pendingUnplug = true;
				prefs.setShowPlugNotify(false);
			} else {
				skipLevelUpdate = false;
				currentTime = 0;
				zeroCheckTime = 0;

				if (!notifyEnabled) {
					NotificationHelper.cancelLowBatteryNotification(appContext);
					notifyEnabled = true;
				}

				// Runs on the first plugged broadcast after an unplug: optional sound and screen
				// saver, then a toast if the keyguard is not locked, otherwise the
				// show-plug-notify flag is set instead.
				if (pendingUnplug) {
					if (prefs.isChangingNotification()) {
						NotificationHelper.showSoundNotification(appContext);
					}
					if (prefs.isAutoSaver()) {
						appContext.startActivity(new Intent(appContext, ScreenSaverActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}

					pendingUnplug = false;
					if (!DeviceUtils.isKeyguardLocked(appContext)) {
						Toast.makeText(appContext, R.string.show_plug_notify,
								Toast.LENGTH_LONG).show();
						prefs.setShowPlugNotify(false);
					} else {
						prefs.setShowPlugNotify(true);
					}
				}
			}

			if (0 != plugged) {
				// 95%后30分钟，电量视为100
				if (95 == batteryLevel && plateauPending) {
					plateauPending = false;
					plateauStartTime = System.currentTimeMillis();
				}

				lastPluggedTime = System.currentTimeMillis();

				long intervalTime = lastPluggedTime - plateauStartTime;
				if (intervalTime > 1800000 && batteryLevel != 100
						&& !plateauPending) {
					batteryLevel = 100;
				}

			}

			// Minutes from the unplug to the last full reading, negative if the full reading came
			// first. A fresh instance has both at 0, giving 0, so a level at its maximum reloads
			// the persisted top-up start.
			int lastLapseTime = (int) ((lastFullTime - unplugStartTime) / DateUtils.MINUTE_IN_MILLIS);
			if (batteryLevel == maxLevel && lastLapseTime <= 5
					&& !skipLevelUpdate) {
				topUpStartTime = prefs.getBatteryNextPhase();
			}

			// Starts a top-up phase: the first maximum reading while plugged and charging or full,
			// with no phase running, records the time and starts the minute alarm.
			if (0 == topUpStartTime
					&& 0 != plugged
					&& batteryLevel == maxLevel
					&& (BatteryManager.BATTERY_STATUS_CHARGING == batteryStatus || BatteryManager.BATTERY_STATUS_FULL == batteryStatus)) {
				topUpStartTime = System.currentTimeMillis();
				fullNotified = false;
				scheduleBatteryAlarm(appContext);
			}

			nowTime = System.currentTimeMillis();
			// chargingStarted marks the phase as running. Elapsed minutes count from the start,
			// which may have been reloaded, so a resumed phase keeps its progress.
			if (topUpStartTime != 0
					&& 0 != plugged
					&& !chargingStarted) {
				chargingStarted = true;
				elapsedMinutes = (int) ((nowTime - topUpStartTime) / DateUtils.MINUTE_IN_MILLIS);
				scheduleBatteryAlarm(appContext);

			}

			// A full status below the maximum level is shown as charging, and charging during a
			// top-up phase is shown as full, so the 25-minute countdown applies.
			if (BatteryManager.BATTERY_STATUS_FULL == batteryStatus) {
				if (batteryLevel != maxLevel) {
					batteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
				}
			}

			if (BatteryManager.BATTERY_STATUS_CHARGING == batteryStatus
					&& chargingStarted) {
				batteryStatus = BatteryManager.BATTERY_STATUS_FULL;
			}

			int displayStatus = updateTipAndLevel(batteryStatus, appContext);

			prefs.setBatteryLevel(batteryLevel);
			prefs.setBatteryStatus(displayStatus);
			prefs.setBatteryNextPhase(topUpStartTime);
			prefs.setAfterFullTimeLength(elapsedMinutes);

			int minute = Calendar.getInstance().get(Calendar.MINUTE);
			BatteryLevelRecorder.recordCurrentLevel(appContext, minute,
					batteryLevel);

			// 充电屏显示信息 IsNewDay && Reset
			if (DisplayUtil.isNewDay(appContext)) {
				DisplayUtil.reset(appContext);
				// 重置屏幕高度
				prefs.setScreenHeight(0);
			}
			// 记录使用时长
			long timeLength = DisplayUtil.getExtendedTime(appContext,
					batteryLevel);
			// Each system broadcast adds the extended-use time for the current level to today's
			// record.
			new ChargeRecordDao(appContext).addTodayDragTime(timeLength);
		}

		if (action.equals("com.drarivik.kbatterydoctor.ACTION_BATTERY_CHANGED")) {

			nowTime = System.currentTimeMillis();
			// On a minute tick, the status is always evaluated as full, so only the countdown or
			// done states (3 or 6) can result.
			elapsedMinutes = (int) ((nowTime - topUpStartTime) / DateUtils.MINUTE_IN_MILLIS);
			prefs.setAfterFullTimeLength(elapsedMinutes);
			// 特殊机型充电中时，电量记为100
			if (needsWorkaround && 0 != plugType)
				prefs.setBatteryLevel(100);

			int displayStatus = updateTipAndLevel(
					BatteryManager.BATTERY_STATUS_FULL, appContext);
			prefs.setAfterFullTimeLength(elapsedMinutes);

			prefs.setBatteryStatus(displayStatus);

			// 6 means 25 top-up minutes have passed. fullNotified makes the completion steps run
			// once per charge, and it is reset on unplug or when a new phase starts.
			if (6 == displayStatus) {
				if (!fullNotified) {

					NotificationHelper.showChargingNotification(appContext);
					if (prefs.isChangingDoneNotification()) {
						appContext.startActivity(new Intent(appContext, BatteryChargingDoneActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					// 记录完整充电时间(周期充电提醒)
					prefs.setCompleteCircleChargingInterval(System.currentTimeMillis());

					// 停止闹铃更新
					cancelBatteryAlarm(appContext);

					fullNotified = true;
					if (100 != batteryLevel) {
						DeviceUtils.reportClick(appContext, "CLICK_NOT_FULL");
					}
				}
			}

			// tipPending is never set back to true, so this reminder shows at most once per
			// receiver instance.
			if (!fullNotified && chargingStarted && tipPending) {
				NotificationHelper.showCycleChargingNotification(appContext);
				tipPending = false;
			}
		}

		if (action.equals("action_change_mode")) {
			NotificationHelper.showStatusNotificationIfEnabled(appContext,
					batteryLevel, tipType,
					prefs.getCustomUserModeSelectedIndex(0), tipText);
		}

		// Runs after any of the three actions, using the last stored level; e.g. 40 or 100
		// reports, and 45 does not.
		if (batteryLevel % 10 == 0) {
			com.drarivik.kbatterydoctor.stat.StatReporter.getInstance(appContext)
					.reportDailyActive();
		}
	}
}
