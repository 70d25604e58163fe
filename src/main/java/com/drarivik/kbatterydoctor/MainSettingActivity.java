/*
 * Settings screen built from main_setting_preference on the kpref PreferenceActivity, with a
 * custom title bar laid over the top of the list. On first open it seeds the memory-clean
 * whitelist in PreferenceStore from installed non-system apps that match a fixed package list.
 * Preference clicks toggle the battery status notification, open sub-screens, create a shortcut or
 * send click reports through DeviceUtils. Summaries are refreshed in onResume, and the low-battery
 * summary is refreshed again on change while the listener is registered between onResume and
 * onPause.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.kpref.ButtonPreference;
import com.drarivik.kbatterydoctor.kpref.CheckBoxPreference;
import com.drarivik.kbatterydoctor.kpref.Preference;
import com.drarivik.kbatterydoctor.kpref.PreferenceActivity;
import com.drarivik.kbatterydoctor.kpref.PreferenceManager;
import com.drarivik.kbatterydoctor.kpref.PreferenceScreen;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.NotificationHelper;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

public class MainSettingActivity extends
		PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private PreferenceStore settings;

	/**
	 * Runs only while the isInitWhiteAppList flag is unset, and the flag is set at the end.
	 */
	private void initCleanWhiteList(final PreferenceStore sp) {
		if (!sp.isInitWhiteAppList()) {
			List<String> whiteApps = new ArrayList<String>(6);
			whiteApps.add("com.drarivik.mguard");
			whiteApps.add("com.tencent.qq");
			whiteApps.add("com.tencent.mobileqq");
			whiteApps.add("com.tencent.mm");
			whiteApps.add("com.xiaomi.channel");
			whiteApps.add("com.android.alarmclock");
			whiteApps.add("com.android.deskclock");
			// isFirst controls the "|" separator: the first name is written bare and each later
			// one gets a prefix.
			StringBuilder allApps = new StringBuilder();
			boolean isFirst = true;
			List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
			for (PackageInfo packageInfo : packageInfos) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				if (appInfo != null) {
					// System apps are skipped.
					if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						continue;
					}
				}
				String packageName = packageInfo.packageName;
				// The app's own package and system apps are never added.
				if (packageName.equals("com.drarivik.kbatterydoctor_jp")
						|| (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					continue;
				}
				if (whiteApps.contains(packageName)) {
					if (isFirst) {
						allApps.append(packageName);
						isFirst = false;
					} else {
						allApps.append("|").append(packageName);
					}
				}
			}
			// Previously stored entries are appended after the names found. For example, found
			// p.one and p.two with an old value of p.three gives "p.one|p.two|p.three".
			String oldValue = sp.getMemoryCleanWhiteList();
			if (!oldValue.equals("")) {
				String[] whiteAppArray = oldValue.split("\\|");
				for (String packageName : whiteAppArray) {
					if (isFirst) {
						allApps.append(packageName);
						isFirst = false;
					} else {
						allApps.append("|").append(packageName);
					}
				}
			}
			sp.setMemoryCleanWhiteList(allApps.toString());
			// The flag is set after saving, so later calls return at once.
			sp.setInitWhiteAppList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is added. The window title is removed because a custom title
		// view is added below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = getLayoutInflater();
		View customTitle = mInflater.inflate(R.layout.activity_custom_title,
				null);
		TextView custom_title_txt = (TextView) customTitle
				.findViewById(R.id.custom_title_txt);
		custom_title_txt.setText(R.string.soft_setting);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 47 dp to pixels, so a density of 2.0 gives 94. The same value becomes the
		// list's top padding so the first row is not hidden under the title.
		int ds = (int) (47 * dm.density);
		addContentView(customTitle, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ds));
		addPreferencesFromResource(R.xml.main_setting_preference);

		PreferenceScreen ps = getPreferenceScreen();
		// Only top-level preferences get the preference_list_bg row layout.
		for (int i = 0; i < ps.getPreferenceCount(); i++) {
			ps.getPreference(i).setLayoutResource(R.layout.preference_list_bg);
		}
		// A cache color hint of 0 is transparent.
		getListView().setCacheColorHint(0);
		getListView().setDividerHeight(1);
		getListView().setFooterDividersEnabled(false);
		getListView().setDivider(
				getResources().getDrawable(R.drawable.horizontal_divider));
		getListView().setSelector(R.drawable.list_item_selector);
		getListView().setBackgroundResource(R.drawable.body_bg);
		getListView().setPadding(0, ds, 0, (int) (5 * dm.density));
		settings = PreferenceStore.getInstance(getApplicationContext());
		initCleanWhiteList(settings);
		// The update-check row shows the app's version name as its summary.
		ButtonPreference verCheckPreference = (ButtonPreference) findPreference("preferences_checkupdate");
		verCheckPreference.setSummary(SystemInfo.getVersionName(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so changes are heard only while the screen
		// is in front.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		// settingsKey is set only by the branches whose click report is sent after the chain.
		String settingsKey = null;
		if ("notificationbar_show_battery_icon".equals(key)) {
			CheckBoxPreference cbp = (CheckBoxPreference) preference;
			// When checked, shows the status notification with the stored battery level, or 50 if
			// none is stored. Otherwise it cancels the notification.
			if (cbp.isChecked()) {
				PreferenceStore defaultSp = PreferenceStore
						.getInstance(getApplicationContext());
				int charge = defaultSp.getBatteryLevel(50);
				NotificationHelper.showStatusNotification(this, charge, -1, -1, "");
			} else {
				NotificationHelper.cancelStatusNotification(this.getApplicationContext());
			}
		} else if ("changing_notification".equals(key)) {
			DeviceUtils.reportClick(getApplicationContext(), "CLICK_ST_CHARGESOUND");
		} else if ("memory_clean_list".equals(key)) {
			Intent i = new Intent(this, CleanWhiteListActivity.class);
			// Opens the whitelist editor with request code 103.
			startActivityForResult(i, 103);
		} else if ("low_battery_notification".equals(key)) {
			settingsKey = "CLICK_ST_LOWTIPS";
		} else if ("preferences_auto_update".equals(key)) {
			settingsKey = "CLICK_ST_WIFIUPDATE";
		} else if ("preferences_shortcut".equals(key)) {
			DeviceUtils.createShortcutWidgetMore(this);
		} else if ("preferences_checkupdate".equals(key)) {
			// The main screen runs the update check with its own dialogs.
			startActivity(new Intent(this, BatteryTabActivity.class).setAction("check_update"));
		}
		// Sends a report only for the low-battery and auto-update keys.
		if (!TextUtils.isEmpty(settingsKey)) {
			DeviceUtils.reportClick(getApplicationContext(), settingsKey);
		}
		// super is always called, so the default click handling still runs.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onResume() {
		super.onResume();
		String whiteAppList = settings.getMemoryCleanWhiteList();
		// An empty or null list shows "no app selected". Otherwise the summary counts the entries,
		// so "a|b|c" gives 3.
		if (whiteAppList == null || whiteAppList.equals("")) {
			findPreference("memory_clean_list")
					.setSummary(
							getString(R.string.preferences_memory_clean_no_app_selected));
		} else {
			String[] whitedPackages = whiteAppList.split("\\|");
			findPreference("memory_clean_list").setSummary(
					getString(R.string.preferences_memory_clean_app_count,
							whitedPackages.length));
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default is "30" when the preference is unset.
		String value = sp
				.getString("low_battery_notification_list", "30");
		findPreference("low_battery_notification_list")
				.setSummary(
						getString(R.string.preferences_low_power_level,
								value+"%%"));
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Only this key is handled, and the value is read from the default shared preferences
		// rather than from sp.
		if (key.equals("low_battery_notification_list")) {
			String locationValue = PreferenceManager.getDefaultSharedPreferences(this).getString("low_battery_notification_list", "30");
			findPreference("low_battery_notification_list").setSummary(getString(R.string.preferences_low_power_level, locationValue+"%%"));
		}
	}
}
