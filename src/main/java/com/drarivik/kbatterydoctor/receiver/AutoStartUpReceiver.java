/*
 * After boot, applies the same license gate as AlarmReceiver and then sets up the hourly work. The
 * gated step starts services when auto-startup is enabled and reports daily activity. It then sets
 * a repeating alarm that sends ACTION_AUTOSTART_ALARM to AlarmReceiver at the top of each
 * following hour.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kbatterydoctor.service.ServiceStarter;
import com.drarivik.kbatterydoctor.util.LicenseManager;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.util.Calendar;

/**
 * 开机完成后启动服务，并设置每小时一次的闹钟
 */
public class AutoStartUpReceiver extends BroadcastReceiver {
	private static void scheduleHourlyAlarm(Context context) {
		PreferenceStore prefs = PreferenceStore
				.getInstance(context.getApplicationContext());
		boolean isAutoStartup = prefs.isAutoStartup();
		if (isAutoStartup) {
			// 启动服务
			ServiceStarter.startServices(context);
		}
		com.drarivik.kbatterydoctor.stat.StatReporter.getInstance(context)
				.reportDailyActive();

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.drarivik.kbatterydoctor.ACTION_AUTOSTART_ALARM");
		// Request code 0 and no flags mean that a later call with an equal intent yields the same
		// PendingIntent, so setting the alarm again replaces the earlier one instead of adding a
		// second.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The first trigger is the next whole hour: 14:37 gives 15:00, and 23:20 gives 00:00 on
		// the next day. Milliseconds are left as read.
		if (hour == 23) {
			hour = 0;
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			hour++;
		}
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// RTC does not wake the device; a trigger that falls while it sleeps is delivered when it
		// next wakes.
		alarmManager.setRepeating(AlarmManager.RTC,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
				alarmIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		/**
		 * 开机启动计时广播，进程存活报告
		 */
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			PreferenceStore prefs = PreferenceStore.getInstance(context
					.getApplicationContext());
			String status = prefs.getRunningStatus();
			if (TextUtils.equals(status, "trial_valid")) {
				scheduleHourlyAlarm(context);
			} else if (TextUtils.equals(status, "retail_valid")) {
				String license = prefs.getVerSn();
				LicenseManager licMgr = LicenseManager.getInstance(context
						.getApplicationContext());
				if (licMgr.activate(license) == 1) {
					scheduleHourlyAlarm(context);
				}
			}
		}
	}

}
