/*
 * Gives the path of the app's folder under the external storage root, creating the folder on any
 * call that finds it missing.
 */
package com.drarivik.kbatterydoctor.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage (update apk and its download file).
 */
public final class StorageUtil
{
	private StorageUtil()
	{
	}

	/** The folder, created when missing; no trailing separator. */
	public static String getAppDir()
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "kbatterydoctor");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
