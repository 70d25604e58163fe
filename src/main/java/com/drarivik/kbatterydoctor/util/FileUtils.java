/*
 * Local file helpers for appending text, gzipping one file, zipping several files into one archive
 * and checking storage. Paths are built by joining directory and name directly, so directory
 * strings must end with a separator, as getStorageDir's results do. Failures are printed rather
 * than thrown, except in zipFiles, which reports them by returning false.
 */
package com.drarivik.kbatterydoctor.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件操作工具
 *
 */
public final class FileUtils {

	
	/**
	 * 写文件.
	 * 
	 * @param path
	 *            the path
	 * @param fileName
	 *            the file name
	 * @param content
	 *            the content
	 */
	public static void appendToFile(String path, String fileName,
			String content) {
		// An empty or null path, name or content means nothing is written.
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)
				|| TextUtils.isEmpty(content)) {
			return;
		}
		if (!ensureDir(path)) {
			return;
		}
		try {
			File file = new File(path + fileName);
			// The true flag opens the file in append mode, so repeated calls add to its end; the
			// writer uses the platform default charset.
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append(content);
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static long initialValue = 0L;
	private static long fallbackValue = 101L;

	/**
	 * Gzip文件..
	 * 
	 * @param srcPath
	 *            the src path
	 * @param srcFileName
	 *            the src file name
	 * @param dstPath
	 *            the dst path
	 * @param dstGzipFileName
	 *            the dst gzip file name
	 */
	public static void gzipFile(String srcPath, String srcFileName, String dstPath, String dstGzipFileName) {
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(dstPath)) {
			return;
		}
		try {
			//if  dstGzipFile exists ,delete it
			File dstGzipFile = new File(dstPath + dstGzipFileName);
			// The old archive is removed before the source check, so a missing source leaves no
			// archive behind.
			if (dstGzipFile.exists()){
				dstGzipFile.delete();
			}
			
			File srcFile = new File(srcPath + srcFileName);
			if (!srcFile.exists()) {
				return;
			}

			String encoding = "utf-8";
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), encoding));
			OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(dstGzipFile))), encoding);

			int c;
			// Decodes UTF-8 characters and re-encodes them as UTF-8, one char at a time.
			while ((c = in.read()) != -1)
				out.write(c);

			in.close();
			// Closing the writer finishes the gzip stream and writes its trailer; without this the
			// archive is incomplete.
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断sd卡是否可写
	 * @return
	 */
	public static boolean isSdCardWritable() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status)
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 确保目录存在.
	 * 
	 * @param dir
	 *            the dir
	 * @return true, if successful
	 */
	public static boolean ensureDir(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		File file = new File(dir);
		// Any existing path, file or directory, counts as present; otherwise the result is whether
		// mkdirs created the whole chain.
		if (!file.exists()) {
			return file.mkdirs();
		}
		return true;
	}

	/**
	 * Zip files.
	 *
	 * @param srcFiles the src files
	 * @param zipFile the zip file
	 * @return true, if successful
	 */
	public static boolean zipFiles(File[] srcFiles, File zipFile) {
		try {
			byte[] buffer = new byte[1024];

			ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zipFile));
			for (int i = 0; i < srcFiles.length; i++) {
				FileInputStream instream = new FileInputStream(srcFiles[i]);
			
				// Each entry is named by file name alone, so two sources with the same name make
				// putNextEntry throw, and the method then returns false.
				stream.putNextEntry(new ZipEntry(srcFiles[i].getName()));
				int length;
				while ((length = instream.read(buffer, 0, 1024)) > 0) {
					stream.write(buffer, 0, length);
				}
				instream.close();
			}
			stream.flush();
			stream.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
}
