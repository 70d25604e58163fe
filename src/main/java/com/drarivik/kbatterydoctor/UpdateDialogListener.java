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
        if (activity.updateState.readyToInstall) {
            activity.updateState.readyToInstall = false;
            String apkPath = StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.apk";
            File apkFile = new File(apkPath);
            if (UpdateUtils.checkMd5(apkFile.getAbsolutePath(), activity.updateState.updateProps.getProperty("md5"))) {
                UpdateUtils.openFile(apkPath, activity);
                return;
            }
            apkFile.delete();
        }
        activity.progressDialog.setCancelable(activity.updateState.cancelable);
        activity.progressDialog.setStyle(1);
        activity.progressDialog.setOnCancelListener(new UpdateDialogCancelListener(this));
        activity.progressDialog.show(activity, 0, activity.getString(R.string.update_wait_pkg));
        if (activity.downloadListener == null) {
            activity.downloadListener = new BatteryProgressListener(activity);
        }
        activity.downloadListener.setEnabled(true);
        new UpdateDownloadThread(this).start();
    }
}
