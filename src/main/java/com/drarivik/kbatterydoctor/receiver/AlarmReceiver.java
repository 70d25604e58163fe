/*
 * Handles the hourly alarm broadcast that AutoStartUpReceiver schedules, and does the tick's work
 * only when the stored running status passes a license gate. With "trial_valid" the work runs at
 * once. With "retail_valid" it runs only if LicenseManager.activate returns 1 for the stored
 * serial. Any other status does nothing. The work either reports daily activity or starts
 * services, then saves the current battery percentage.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbatterydoctor.BatteryLevelRecorder;
import com.drarivik.kbatterydoctor.service.ServiceStarter;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.util.Calendar;

/**
 * 定时闹钟广播接收器，每隔一小时执行一次：必要时启动服务，并记录电池电量。
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Schedules nothing itself: it is the per-tick work, and the repeating alarm keeps firing
	 * without it.
	 */
	private static void scheduleAlarm(Context context) {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(context.getApplicationContext());
		// The exit flag picks one of two exclusive actions, reporting activity or restarting
		// services.
		boolean exitState = preferenceStore.isExitFlag();
		if (exitState) {
			com.drarivik.kbatterydoctor.stat.StatReporter.getInstance(context)
					.reportDailyActive();
		} else {
			// 启动服务
			ServiceStarter.startServices(context);
		}

		// 电池电量记录
		Calendar calendar = Calendar.getInstance();
		// The record is keyed by day of month and hour, e.g. 3 and 14 for a tick at 14:00 on the
		// 3rd.
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int batteryLevel = DeviceUtils.readBatteryPercent();
		BatteryLevelRecorder.saveLevelRecord(context, day, hour,
				batteryLevel);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM")) {
			PreferenceStore prefs = PreferenceStore.getInstance(context);
			String status = prefs.getRunningStatus();
			if (TextUtils.equals(status, "trial_valid")) {
				scheduleAlarm(context);
			} else if (TextUtils.equals(status, "retail_valid")) {
				String license = prefs.getVerSn();
				LicenseManager licMgr = LicenseManager.getInstance(context
						.getApplicationContext());
				if (licMgr.activate(license) == 1) {
					scheduleAlarm(context);
				}
			}
		}
	}

}
