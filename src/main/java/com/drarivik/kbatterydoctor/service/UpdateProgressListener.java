/*
 * Reports download progress to UpdateApkService as a whole percentage and never asks the download
 * to stop.
 */
package com.drarivik.kbatterydoctor.service;

import com.drarivik.kbatterydoctor.update.DownloadListener;

public final class UpdateProgressListener
  implements DownloadListener
{
  final UpdateApkService service;

  public UpdateProgressListener(UpdateApkService paramUpdateApkService)
  {
    this.service = paramUpdateApkService;
  }

  public final void onProgress(long downloaded, long total)
  {
    // Multiplying before dividing keeps the integer result exact enough: 512 of 2048 bytes gives
    // 25.
    UpdateApkService.updateProgress(this.service, (int)(100L * downloaded / total));
  }

  public final boolean shouldContinue()
  {
    return true;
  }
}
