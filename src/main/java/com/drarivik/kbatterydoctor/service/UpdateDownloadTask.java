package com.drarivik.kbatterydoctor.service;

import android.os.Message;

import com.drarivik.kbatterydoctor.update.UpdateUtils;
import com.drarivik.kbatterydoctor.util.StorageUtil;

import java.io.File;

/**
 * Downloads the update apk off the handler thread. It reports code 1 on success or code 2 on any
 * exception.
 */
final class UpdateDownloadTask
  implements Runnable
{
  Message message;
  final UpdateApkService service;

  UpdateDownloadTask(UpdateApkService paramUpdateApkService)
  {
    this.service = paramUpdateApkService;
    // The message is obtained once here, so a task instance sends it at most once.
    this.message = this.service.updateHandler.obtainMessage();
  }

  public final void run()
  {
    long resumeOffset = 0L;
    try
    {
      String url = UpdateUtils.decode(this.service.versionProperties.getProperty("url"));
      // tempFilePath is the local file the download is written to. UpdateApkHandler later
      // renames this file.
      this.service.tempFilePath = (StorageUtil.getAppDir() + File.separator + "kBatteryDoctor.tmp");
      File localFile = new File(this.service.tempFilePath);
      // Resume from the size of a partial download
      if (localFile.exists())
        resumeOffset = localFile.length();
      // The byte offset to resume from is 0 when no partial file exists.
      UpdateUtils.downloadFile(new UpdateProgressListener(this.service), url, this.service.tempFilePath, resumeOffset);
      this.message.what = 1;
      this.service.updateHandler.sendMessage(this.message);
      return;
    }
    catch (Exception localException)
    {
      this.message.what = 2;
      this.service.updateHandler.sendMessage(this.message);
    }
  }
}
