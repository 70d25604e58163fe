/*
 * Click handler for the update notice. It opens a previously downloaded kBatteryDoctor.apk in the
 * app directory for install when the file's version code equals the advertised pkg_version_code
 * and its signatures match the installed package. Otherwise it starts UpdateApkService. The dialog
 * is finished in both cases.
 */
package com.drarivik.kbatterydoctor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.drarivik.kbatterydoctor.service.UpdateApkService;
import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor.util.StorageUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

final class UpdateConfirmListener implements View.OnClickListener {
	final AutoUpdateNoticeDialog dialog;
	final Properties properties;

	UpdateConfirmListener(AutoUpdateNoticeDialog dialog,
			Properties properties) {
		super();
		this.dialog = dialog;
		this.properties = properties;
	}

	@Override
	public final void onClick(View v) {
		String path = StorageUtil.getAppDir()+File.separator+"kBatteryDoctor.apk";
		// A missing or non-numeric version leaves 0. The local code must be above 0 to match, so
		// this case always leads to the download service.
		int remoteVerCode = 0;
		try {
			remoteVerCode = Integer.parseInt(properties
					.getProperty("pkg_version_code"));
		} catch (Exception e1) {

		}
		int localVerCode = UpdateUtils
				.getApkVersionCode(path,dialog.getApplicationContext());
		if (localVerCode > 0 && localVerCode == remoteVerCode
				&& isSignedAsInstalled(path, dialog.getApplicationContext())) {
			UpdateUtils.openFile(
					path,
					dialog.getApplicationContext());
		} else {
			Intent intent = new Intent(dialog, UpdateApkService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialog.startService(intent);
		}
		dialog.finish();
	}

	private static boolean isSignedAsInstalled(String path, Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays in order, element by element. A
			// different package name, an unreadable archive or any exception gives false.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}
}
