/*
 * Runs an update check with a fresh empty Properties and stores the returned flag array on the
 * owner before sending message 0 to the owner's handler, so whatever handles that message reads
 * the new result.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.Context;

import com.drarivik.kbatterydoctor.update.UpdateUtils;

import java.util.Properties;

// 本类隶属于AutoUpdateAlarm, 而且可以直接使用alarm的变量.
final class AutoUpdateLoadTask implements Runnable {
	final AutoUpdateAlarm owner;
	final Context         context;
	AutoUpdateLoadTask(AutoUpdateAlarm autoUpdateAlarm, Context context) {
		owner = autoUpdateAlarm;
        this.context = context;
	}

	@Override
	public final void run() {
		Properties props = new Properties();
		owner.flags = UpdateUtils.checkUpdate(props, context.getApplicationContext());
		owner.handler.sendEmptyMessage(0);
	}
}
