/*
 * Downloads an app update in the background while showing its progress in a notification. Each
 * onStartCommand loads version.properties from the files directory, points apkFile at
 * kBatteryDoctor.apk in the app directory, posts notification 0 that opens SplashActivity, and
 * starts an UpdateDownloadTask thread. updateProgress redraws that same notification with a
 * progress bar. It relies on onStartCommand having set the notification fields first.
 */
package com.drarivik.kbatterydoctor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.drarivik.kbatterydoctor.SplashActivity;
import com.drarivik.kbatterydoctor.util.PropertiesLoader;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;
import java.util.Properties;

public class UpdateApkService extends Service {

	Properties versionProperties;
	String tempFilePath;
	File apkFile;
	NotificationManager notificationManager = null;
	Notification downloadNotification = null;
	Intent splashIntent = null;
	PendingIntent splashPendingIntent = null;

	Handler updateHandler = new UpdateApkHandler(this);

	/**
	 * progress is out of 100; reusing id 0 replaces the notification posted at start instead of
	 * adding another.
	 */
	static void updateProgress(UpdateApkService service, int progress) {
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.update_auto_notification);
		views.setProgressBar(R.id.progress_bar, 100, progress, false);
		service.downloadNotification.contentView = views;
		service.downloadNotification.contentIntent = service.splashPendingIntent;
		service.notificationManager.notify(0, service.downloadNotification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		versionProperties = PropertiesLoader.loadProperties(getFilesDir().getAbsolutePath() + File.separator + "version.properties");

		String downloadFilename = StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.apk";
		apkFile = new File(downloadFilename);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		downloadNotification = new Notification();
		splashIntent = new Intent(UpdateApkService.this, SplashActivity.class);
		// Tapping the notification opens SplashActivity.
		splashPendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, splashIntent, 0);
		downloadNotification.icon = android.R.drawable.arrow_down_float;
		downloadNotification.tickerText = getString(R.string.start_download);
		Notification.Builder.recoverBuilder(UpdateApkService.this, downloadNotification).setContentTitle(getString(R.string.app_name)).setContentIntent(splashPendingIntent).build();
		notificationManager.notify(0, downloadNotification);
		// The download runs off the main thread, so onStartCommand returns straight away with the
		// base class's start mode.
		new Thread(new UpdateDownloadTask(this)).start();

		return super.onStartCommand(intent, flags, startId);
	}

}
