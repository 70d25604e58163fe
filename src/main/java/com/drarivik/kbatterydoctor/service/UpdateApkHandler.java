/*
 * Finishes an update download. Code 1 moves the temporary download onto the service's apkFile and
 * keeps it only if its MD5 matches the md5 property and it is signed like the installed app. It
 * then posts a notification whose tap opens the installer. Code 2 posts a failure notification,
 * and any other code just stops the service. Every path stops the service after its notification,
 * except a failed check, which deletes the file and sends code 2 instead.
 */
package com.drarivik.kbatterydoctor.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbatterydoctor_jp.R;
import com.drarivik.kbatterydoctor.update.UpdateUtils;

import java.io.File;
import java.util.Arrays;

final class UpdateApkHandler extends Handler
{
  final UpdateApkService service;

  UpdateApkHandler(UpdateApkService paramUpdateApkService)
  {
    this.service = paramUpdateApkService;
  }

  /**
   * True only when the archive carries at least one signature, its package name equals this app's,
   * and its signature array equals the installed package's element by element in the same order;
   * any exception gives false.
   */
  private boolean isSignedLikeInstalledPackage(File paramFile)
  {
    try
    {
      PackageManager localPackageManager = this.service.getPackageManager();
      PackageInfo localArchiveInfo = localPackageManager.getPackageArchiveInfo(paramFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      if ((localArchiveInfo == null) || (localArchiveInfo.signatures == null) || (localArchiveInfo.signatures.length == 0))
        return false;
      PackageInfo localInstalledInfo = localPackageManager.getPackageInfo(this.service.getPackageName(), PackageManager.GET_SIGNATURES);
      return (this.service.getPackageName().equals(localArchiveInfo.packageName)) && (Arrays.equals(localArchiveInfo.signatures, localInstalledInfo.signatures));
    }
    catch (Exception localException)
    {
      return false;
    }
  }

  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      this.service.stopSelf();
      return;
    case 2:
      Notification.Builder.recoverBuilder(this.service, this.service.downloadNotification).setContentTitle(this.service.getText(R.string.app_name)).setContentText(this.service.getString(R.string.update_result_failed_network_problem)).setContentIntent(this.service.splashPendingIntent).build();
      // Auto-cancel makes the notification go away when tapped.
      this.service.downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
      this.service.notificationManager.notify(0, this.service.downloadNotification);
      this.service.stopSelf();
      return;
    case 1:
    }
    // Any earlier apkFile is deleted first so the renamed download can take that path.
    File localFile = new File(this.service.tempFilePath);
    if (this.service.apkFile.exists())
      this.service.apkFile.delete();
    localFile.renameTo(this.service.apkFile);
    // The && stops after a failed MD5 check, so signatures are read only from a file whose
    // checksum matched.
    if ((UpdateUtils.checkMd5(this.service.apkFile.getAbsolutePath(), this.service.versionProperties.getProperty("md5"))) && (isSignedLikeInstalledPackage(this.service.apkFile)))
    {
      Uri localUri = Uri.fromFile(this.service.apkFile);
      Intent localIntent = new Intent("android.intent.action.VIEW");
      localIntent.setDataAndType(localUri, "application/vnd.android.package-archive");
      // Replaces splashPendingIntent, so the notification posted next opens the downloaded package
      // in the installer.
      this.service.splashPendingIntent = PendingIntent.getActivity(this.service, 0, localIntent, 0);
      Notification.Builder.recoverBuilder(this.service, this.service.downloadNotification).setContentTitle(this.service.getString(R.string.app_name)).setContentText(this.service.getString(R.string.update_result_download_success)).setContentIntent(this.service.splashPendingIntent).build();
      // Assignment replaces every other notification flag, leaving only auto-cancel.
      this.service.downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
      this.service.notificationManager.notify(0, this.service.downloadNotification);
      this.service.stopSelf();
      return;
    }
    // Checksum or signature mismatch: discard the file and report a failure
    this.service.apkFile.delete();
    this.service.updateHandler.sendEmptyMessage(2);
  }
}
