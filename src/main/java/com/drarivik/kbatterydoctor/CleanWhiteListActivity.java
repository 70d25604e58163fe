/*
 * Loads the memory-clean white list from PreferenceStore, where it is kept as one pipe-separated
 * string, into whiteAppList, then starts a PackageLoaderThread that reports back through
 * WhiteListHandler. Taps on list rows go to WhiteListItemClickListener. A back press joins the
 * list into a string again, saves it and returns the count to the caller. The result intent always
 * carries an app count: onCreate sets it to zero, so any exit that skips saveWhiteList reports
 * zero. The destroyed flag turns true once onDestroy runs.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CleanWhiteListActivity extends Activity {

	@Override
	public void onBackPressed() {
		// Saving runs before super so setResult is called while the activity is still finishing,
		// and the caller receives the real count.
		saveWhiteList();
		super.onBackPressed();
	}

	final void saveWhiteList() {
		int cnt = whiteAppList.size();
		StringBuffer sb = new StringBuffer("");

		// Joins with "|" and no trailing separator, so [a, b, c] becomes "a|b|c". An empty list
		// stores "", which onCreate reads back as an empty list.
		for (int i = 0; i < cnt; i++) {
			String pkg = (String) whiteAppList.get(i);
			if (i == 0)
				sb.append(pkg);
			else
				sb.append("|").append(pkg);
		}
		PreferenceStore preference = PreferenceStore
				.getInstance(getApplicationContext());
		preference.setMemoryCleanWhiteList(sb.toString());

		Intent intent = getIntent();
		intent.putExtra("extra_white_app_count", cnt);
		setResult(RESULT_OK, intent);
	}

	ListView listView = null;

	ArrayList appList = null;

	CleanWhiteListAdapter adapter = null;

	public boolean destroyed = false;

	ArrayList whiteAppList = null;

	private AdapterView.OnItemClickListener itemClickListener = new WhiteListItemClickListener(
			this);

	private final Handler handler = new WhiteListHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memmory_clean_white_list);
		((TextView) findViewById(R.id.custom_title_txt))
				.setText(R.string.white_apps);
		listView = (ListView) findViewById(R.id.white_app_list);
		listView.setOnItemClickListener(itemClickListener);

		listView.setAdapter(adapter);
		appList = new ArrayList();

		Intent intent = getIntent();
		intent.putExtra("extra_white_app_count", 0);
		setResult(RESULT_OK, intent);

		PreferenceStore preference = PreferenceStore
				.getInstance(getApplicationContext());
		String str = preference.getMemoryCleanWhiteList();
		whiteAppList = new ArrayList();
		// "".split would yield one empty element, so the empty case must keep the fresh empty list
		// instead of splitting.
		if (!str.equals("")) {
			// The bar is escaped because split takes a regex, and a bare | would match the empty
			// string between every character.
			String[] strs = str.split("\\|");
			// Arrays.asList returns a fixed-size view, so wrapping it in an ArrayList allows
			// entries to be added and removed.
			whiteAppList = new ArrayList(Arrays.asList(strs));
		}

		// The thread receives this activity, so it is started only after appList and whiteAppList
		// exist.
		new PackageLoaderThread(this, handler).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
	}
}
