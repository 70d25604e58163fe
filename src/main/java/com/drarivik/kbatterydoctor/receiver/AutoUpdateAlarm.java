/*
 * On the auto-update broadcast, starts AutoUpdateLoadTask on a new thread when Wi-Fi is connected
 * and this instance has not already started a load.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.drarivik.kbatterydoctor.util.SystemInfo;

import java.lang.ref.WeakReference;

public class AutoUpdateAlarm extends BroadcastReceiver {

	private boolean updating = false;

	boolean[] flags;

	WeakReference<Context> updateContext;

	Handler handler = new AutoUpdateHandler(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.drarivik.kbatterydoctor.receiver.ACTION_AUTO_UPDATE")) {
			if (updating)
				return;
			if (SystemInfo.isWifiConnected(context)) {
				// The context is held weakly, so keeping it here does not keep it alive.
				updateContext = new WeakReference<Context>(context);
				new Thread(new AutoUpdateLoadTask(this, context)).start();
				updating = true;
			}
		}
	}

}
