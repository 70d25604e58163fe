/*
 * Background download of the update APK. The data goes into a .tmp file next to the final .apk,
 * which is renamed after a finished transfer, checked against the md5 property and opened for
 * install. Every outcome is reported to activity.downloadResultHandler as a message whose what
 * field is a string resource id.
 */
package com.drarivik.kbatterydoctor;

import com.drarivik.kbatterydoctor.update.UpdateException;
import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;

final class UpdateDownloadThread extends Thread {
    final UpdateDialogListener owner;

    UpdateDownloadThread(UpdateDialogListener updateDialogListener) {
        super();
        owner = updateDialogListener;
    }

    @Override
    public final void run() {
        String url = UpdateUtils.decode(owner.activity.updateChecker.properties.getProperty("url"));
        String tmpPath = StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.tmp";
        String apkPath = StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.apk";
        File tmpFile = new File(tmpPath);
        File apkFile = new File(apkPath);
        // A directory at the APK path is deleted before the later rename needs that path.
        if (apkFile.isDirectory()) {
            apkFile.delete();
        }
        // Resume from the size of an earlier partial download.
        long downloaded = 0;
        if (tmpFile.exists()) {
            downloaded = tmpFile.length();
        }
        try {
            UpdateUtils.downloadFile(owner.activity.updateListener, url, tmpPath, downloaded);
        } catch (UpdateException e) {
            e.printStackTrace();
            owner.activity.downloadResultHandler.sendEmptyMessage(e.error.messageRes);
            return;
        }
        // If shouldContinue is false, the partial .tmp file is kept, so the next run resumes from
        // its length.
        if (owner.activity.updateListener.shouldContinue()) {
            if (apkFile.exists()) {
                apkFile.delete();
            }
            tmpFile.renameTo(apkFile);
            if (UpdateUtils.checkMd5(apkFile.getAbsolutePath(), owner.activity.updateChecker.properties.getProperty("md5"))) {
                owner.activity.updateListener.setEnabled(false);
                UpdateUtils.openFile(apkPath, owner.activity);
                owner.activity.downloadResultHandler.sendEmptyMessage(R.string.update_result_download_success);
            } else {
                apkFile.delete();
                owner.activity.downloadResultHandler.sendEmptyMessage(R.string.update_result_failed_install_failed);
            }
        } else {
            owner.activity.downloadResultHandler.sendEmptyMessage(R.string.pause_download);
        }
        // The listener is cleared after success, a failed check or a pause, but not after an
        // exception.
        owner.activity.updateListener = null;
    }
}
