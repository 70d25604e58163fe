/*
 * Removes an uninstalled package from the memory-clean whitelist, which is stored as one string of
 * package names joined by "|". Callers register it at runtime and later unregister it on the same
 * context; removals that belong to an update are ignored.
 */
package com.drarivik.kbatterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 卸载应用广播接收器
 */
public class AppUninstallReceiver extends BroadcastReceiver {
	public final void register(Context mContext) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		intentFilter.addDataScheme("package");

		mContext.registerReceiver(this, intentFilter);
	}

	public final void unregister(Context mContext) {
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An update also sends this with EXTRA_REPLACING set; the app stays installed.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		ArrayList<String> list = null;

		PreferenceStore mPref = PreferenceStore.getInstance(context
				.getApplicationContext());
		String whiteList = mPref.getMemoryCleanWhiteList();

		if (!whiteList.equals("")) {
			// split takes a regex, so the bar is escaped: "a|b|c" becomes [a, b, c]. An empty
			// stored string leaves list null, and nothing is written.
			String[] cutStrs = whiteList.split("\\|");
			list = new ArrayList<String>(Arrays.asList(cutStrs));
		}

		if (list != null && list.contains(packageName)) {
			// 如果存在卸载的应用
			list.remove(packageName);
			int size = list.size();
			// Rejoins with "|" and no trailing bar: removing b from "a|b|c" stores "a|c", and
			// removing the only entry stores an empty string.
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < size; i++) {
				String item = list.get(i);
				if (i == 0)
					sb.append(item);
				else
					sb.append("|").append(item);
			}
			mPref.setMemoryCleanWhiteList(sb.toString());
		}
	}
}
