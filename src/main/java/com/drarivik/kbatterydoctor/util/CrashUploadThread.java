/*
 * Bundles pending crash files from CrashReporter into one zip in the app cache directory and
 * uploads it through NetworkClient. Uploads are throttled by a count and a timestamp kept in
 * PreferenceStore. Crash files are deleted only after a successful upload, while the zip is always
 * removed, and any exception ends the run silently.
 */
package com.drarivik.kbatterydoctor.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 将崩溃日志文件打包上传到服务器端
 */
final class CrashUploadThread extends Thread
{
	/** The context. */
	final ContextHolder holder;
	
	CrashUploadThread(ContextHolder holder)
	{
		
		this.holder = holder;
	}

	/**
	 * 启动日志上报.
	 */
	@Override
	public final void run()
	{
		try
		{
			File[] files = CrashReporter.getInstance().listCrashFiles();
			
			if (files != null)
			{
				int uploadCount = PreferenceStore.getInstance(holder.context).getLastBugFeedCount();
				long uploadTime = PreferenceStore.getInstance(holder.context).getLastBugFeedTime();
				long nowTime = System.currentTimeMillis();

				boolean isNeedUpload = false;
				// From three uploads on, a full day (86400000 ms) must pass; that upload resets
				// the count to 1, allowing two more at two-hour spacing before the daily limit
				// applies again.
				if (uploadCount >= 3)
				{
					if (nowTime - uploadTime >= 86400000L)
					{
						isNeedUpload = true;
						PreferenceStore.getInstance(holder.context).setLastBugFeedCount(1); // reset
					}
				}
				else
				{
					// Below three uploads, two hours (7200000 ms) between attempts suffice, and
					// each attempt raises the count.
					if (nowTime - uploadTime >= 7200000L)
					{
						isNeedUpload = true;
						PreferenceStore.getInstance(holder.context).setLastBugFeedCount(uploadCount + 1);
					}

				}

				if (isNeedUpload)
				{
					// The time is stored before zipping, so a failed zip or upload still uses up
					// the slot.
					PreferenceStore.getInstance(holder.context).setLastBugFeedTime(nowTime);

					String zipFileName = UUID.randomUUID() + "crash.zip";
					File zipFile = new File(holder.context.getCacheDir(), zipFileName);
					zipFile.delete();
					if (FileUtils.zipFiles(files, zipFile))
					{
						String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						boolean uploaded = NetworkClient.uploadMultipart("mosec_crash", name, "http://report.example/debug/upload", zipFile);
						if(uploaded){
								CrashReporter.getInstance().deleteCrashFiles(true);
						}
						
					}

					zipFile.delete();
				}
			}
		}
		catch (Exception e)
		{
		}
	}
}
