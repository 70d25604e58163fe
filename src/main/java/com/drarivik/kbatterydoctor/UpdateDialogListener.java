/*
 * Starts installing an update when the user confirms. If forcePrompt is set, it is cleared first,
 * and an already downloaded APK whose MD5 matches the md5 property is opened directly; a
 * mismatching file is deleted and a fresh download begins. The download shows the progress dialog,
 * enables the shared listener and runs on UpdateDownloadThread.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;

import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;

final class UpdateDialogListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    UpdateDialogListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (activity.updateChecker.forcePrompt) {
            activity.updateChecker.forcePrompt = false;
            String apkPath = StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.apk";
            File apkFile = new File(apkPath);
            if (UpdateUtils.checkMd5(apkFile.getAbsolutePath(), activity.updateChecker.properties.getProperty("md5"))) {
                UpdateUtils.openFile(apkPath, activity);
                return;
            }
            apkFile.delete();
        }
        // The user can cancel the dialog only for soft updates.
        activity.updateManager.setCancelable(activity.updateChecker.softUpdate);
        activity.updateManager.setProgressStyle(1);
        activity.updateManager.setOnCancelListener(new UpdateDialogCancelListener(this));
        activity.updateManager.show(activity, 0, activity.getString(R.string.update_wait_pkg));
        // The listener must exist before the thread starts, since the thread reads
        // activity.updateListener, and any leftover listener is reused.
        if (activity.updateListener == null) {
            activity.updateListener = new DownloadProgressListener(activity);
        }
        activity.updateListener.setEnabled(true);
        new UpdateDownloadThread(this).start();
    }
}
