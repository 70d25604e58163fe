/*
 * Application subclass that keeps a static reference to itself, sets up CrashReporter and records
 * the process start time in milliseconds in PreferenceStore.
 */
package com.drarivik.kbatterydoctor;

import android.app.Application;
import android.os.Process;

import com.drarivik.kbatterydoctor.util.CrashReporter;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.util.Date;

public class KBatteryDoctor extends Application {
	private static KBatteryDoctor instance;
	public static KBatteryDoctor getInstance() {
		if (null == instance)
			instance = new KBatteryDoctor();
		return instance;
	}
	public static void exitProcess() {
		// Kills the current process by its own pid, then calls System.exit.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
	/** 程序初始化 */
	public void onCreate() {
		// After this assignment, getInstance returns the Application object created by the
		// framework.
		instance = this;
		CrashReporter.getInstance().init(this);
		PreferenceStore.getInstance(this).setStartTime(new Date().getTime());
	}
	
}
