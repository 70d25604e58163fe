/*
 * Static device and package queries: the package version name and code from PackageManager,
 * network state from ConnectivityManager, and a storage directory that depends on whether external
 * storage is mounted. A static block probes once, at class load, whether a grep command can be
 * started. The version helpers return null or -1 when the context is null or the package lookup
 * fails.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.IOException;

/**
 * 设备信息
 */
public final class SystemInfo {

	/** 是否存在grep命令 */
	private static boolean grepAvailable;

	static {
		Process process = null;
		try {
			// Only starting the process is tested: a successful exec sets true whatever grep then
			// does, and the process is destroyed at once.
			process = Runtime.getRuntime().exec("grep");
			grepAvailable = true;
		} catch (IOException e) {
			grepAvailable = false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Get the version name of the context's package.
	 *
	 * @param context
	 *            the context
	 * @return the VersionName string
	 */
	public static String getVersionName(Context context) {
		if (context == null) {
			return null;
		}

		// The ComponentName takes the context's package name, so the lookup always describes this
		// app's own package.
		ComponentName linkedComponame = new ComponentName(context,
				context.getClass());

		String resultVersionName = null;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					linkedComponame.getPackageName(), 0);
			resultVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			resultVersionName = null;
		}

		return resultVersionName;
	}
	
	public static String getVersionNameWithCode(Context context) {
		if(context == null){
			return null;
		}
		ComponentName componentName = new ComponentName(context,
				context.getClass());
		String result = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
			int code = packageInfo.versionCode;
			String name = packageInfo.versionName;
			// Name "x" and code 5 give "x(5)"; a null name becomes "null(5)" through string
			// concatenation.
			result = name + "(" + code + ")";
		} catch (PackageManager.NameNotFoundException e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 判断当前是否有网络连接.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return true, if is network connected
	 */
	public static boolean isNetworkConnected(Context ctx) {

		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] infos = connectivity.getAllNetworkInfo();
		// Any network that is connected or still connecting counts, even if it is not the active
		// one.
		for (NetworkInfo ni : infos) {
			if (ni.getState() == NetworkInfo.State.CONNECTED
					|| ni.getState() == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}

		// Fallback when no listed network qualifies: an available active network also counts.
		if (connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isAvailable()) {
			return true;
		}

		return false;
	}

	public static boolean isWifiConnected(Context ctx) {
		if(ctx == null){
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when the Wi-Fi state is exactly CONNECTED; unlike isNetworkConnected,
		// connecting does not count.
		return connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState() == NetworkInfo.State.CONNECTED;
	}

	public static int getVersionCode(Context context) {
		if (context == null) {
			return -1;
		}

		ComponentName linkedComponame = new ComponentName(context,
				context.getClass());

		int resultVersionCode = -1;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					linkedComponame.getPackageName(), 0);
			resultVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			resultVersionCode = -1;
		}

		return resultVersionCode;
	}
	
	/**
	 * 判断当前是否有移动网络连接.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return true, if mobile network is connected
	 */
	public static boolean isMobileConnected(Context ctx) {
		if(ctx == null){
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null on a device with no mobile radio
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED;
	}
	/**
	 * 取得存储目录.
	 *
	 * @param context the context
	 * @return the storage dir
	 */
	public static String getStorageDir(Context context)
	{
		String dir = "";
		
		//判断是否存在是存储设备
		boolean externalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		// Both results end with "/", so callers can append a file name directly, as
		// FileUtils.appendToFile expects; the directory itself is not created here.
		if(externalStorage){
			dir = "/sdcard/kbatterydoctor/";
		}else{
			dir = context.getFilesDir().getAbsolutePath() + "/";
		}
		
		return dir;
	}

}
