/*
 * Shows the battery's health, capacity and three hourly charge-level graphs (two days ago,
 * yesterday, today) on a swipeable pager. onCreate binds the text views, registers a
 * BatteryChangedReceiver and works out the design capacity, either from DeviceUtils for two models
 * or from a bundled properties asset keyed by model. onResume rebuilds the three graph pages and
 * the pager each time, then fills them from the "battery_level_record" preferences through
 * loadHistory. The static helpers take the activity as a parameter and work through its fields,
 * and onDestroy unregisters the receiver.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.ui.BatteryInfoGraph;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.BatterySample;
import com.drarivik.kbatterydoctor.util.NetworkClient;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.SystemInfo;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * 电池电量信息界面
 *
 */
public class BatteryInfoActivity extends Activity {
	/**
	 * Package-visible rather than private; showHealth writes healthView through an activity
	 * reference.
	 */
	TextView healthView, levelView, temperatureView, voltageView, technologyView, dateView;
	private TextView scaleView;
	private BatteryInfoPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private List graphList;
	private LayoutInflater inflater;
	private BatteryInfoGraph dayBeforeYesterdayGraph, yesterdayGraph, todayGraph;
	/**
	 * The three page-indicator dots, looked up again on every onResume.
	 */
	ImageView[] pointViews = new ImageView[3];
	/**
	 * Zero means the capacity is unknown, and onCreate then shows a 100% text instead of a
	 * capacity figure.
	 */
	int batteryCapacity;

	/** Date caption of a graph page: 0 = day before yesterday, 1 = yesterday, 2 = today. */
	static String getPageDateText(BatteryInfoActivity activity, int page) {
		// Calendar.add rolls across month and year boundaries, so page 0 on the 1st of a month
		// formats a date near the end of the previous month; an unknown page still goes through
		// the format string, with an empty date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String date;
		switch (page) {
		case 0:
			calendar.add(Calendar.DATE, -2);
			date = format.format(calendar.getTime());
			break;
		case 1:
			calendar.add(Calendar.DATE, -1);
			date = format.format(calendar.getTime());
			break;
		case 2:
			date = format.format(calendar.getTime());
			break;
		default:
			date = "";
			break;
		}
		return activity.getString(R.string.battery_info_date, date);
	}

	/** Shows the text for a BatteryManager health value. */
	static void showHealth(BatteryInfoActivity activity, int health) {
		// UNKNOWN and UNSPECIFIED_FAILURE share one text; any other value, such as cold, leaves
		// healthView unchanged.
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			activity.healthView.setText(R.string.battery_health_unknown);
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			activity.healthView.setText(R.string.battery_health_good);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			activity.healthView.setText(R.string.battery_health_overheat);
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			activity.healthView.setText(R.string.battery_health_dead);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			activity.healthView.setText(R.string.battery_health_over_voltage);
			break;
		default:
			break;
		}
	}

	/**
	 * Keys are "bat_time_<day of month>_<hour>", and a missing key reads as -1, which marks that
	 * sample disabled; only every fourth hour (0, 4, 8, ...) is marked visible.
	 */
	private void loadHistory() {
		Calendar calNow = Calendar.getInstance();

		// Graphs are cleared first so that a repeated call doesn't append a second set of samples.
		todayGraph.clearDatas();
		yesterdayGraph.clearDatas();
		dayBeforeYesterdayGraph.clearDatas();

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
				"battery_level_record", Context.MODE_PRIVATE);

		int i = 0;
		BatterySample flags = null;

		// today data
		String strPrefix = "bat_time_" + calNow.get(Calendar.DATE) + "_";
		// Today's loop includes the current hour, so at 14:30 it reads hours 0–14 and adds 15
		// samples.
		int nCurHour = calNow.get(Calendar.HOUR_OF_DAY);
		for (i = 0; i <= nCurHour; i++) {
			flags = new BatterySample();
			flags.level = sharedPreferences.getInt(strPrefix + i, -1);
			flags.enabled = flags.level != -1;
			flags.visible = i % 4 == 0;

			todayGraph.addSample(flags);
		}
		// first hour of today closes yesterday's graph
		BatterySample todayFirstFlags = new BatterySample();
		// Today's hour-0 reading is appended to yesterday's graph as a 25th point so that curve
		// ends at midnight; it is always visible.
		todayFirstFlags.level = sharedPreferences.getInt(strPrefix + "0", -1);
		todayFirstFlags.enabled = todayFirstFlags.level != -1;
		todayFirstFlags.visible = true;

		// Only the day of month goes into the key, so after this step the prefix for yesterday on
		// the 1st uses the previous month's last day.
		calNow.add(Calendar.DATE, -1); // yesterday
		strPrefix = "bat_time_" + calNow.get(Calendar.DATE) + "_";
		for (i = 0; i < 24; i++) {
			flags = new BatterySample();
			flags.level = sharedPreferences.getInt(strPrefix + i, -1);
			flags.enabled = flags.level != -1;
			flags.visible = i % 4 == 0;
			yesterdayGraph.addSample(flags);
		}

		// Yesterday's graph now holds 25 samples: hours 0–23 plus today's midnight reading.
		yesterdayGraph.addSample(todayFirstFlags);

		// first hour of yesterday closes the day before yesterday's graph
		BatterySample yesterdayFirstFlags = new BatterySample();
		// This still uses yesterday's prefix, so it must be read before strPrefix is reassigned
		// for the day before.
		yesterdayFirstFlags.level = sharedPreferences.getInt(strPrefix + "0", -1);
		yesterdayFirstFlags.enabled = yesterdayFirstFlags.level != -1;
		yesterdayFirstFlags.visible = true;

		calNow.add(Calendar.DATE, -1); // day before yesterday
		strPrefix = "bat_time_" + calNow.get(Calendar.DATE) + "_";
		for (i = 0; i < 24; i++) {
			flags = new BatterySample();
			flags.level = sharedPreferences.getInt(strPrefix + i, -1);
			flags.enabled = flags.level != -1;
			flags.visible = i % 4 == 0;
			dayBeforeYesterdayGraph.addSample(flags);
		}
		dayBeforeYesterdayGraph.addSample(yesterdayFirstFlags);

		// Redraws are requested with postInvalidate once all three graphs are filled.
		todayGraph.postInvalidate();
		yesterdayGraph.postInvalidate();
		dayBeforeYesterdayGraph.postInvalidate();

	}

	/**
	 * Built with this activity when the instance is created, registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BatteryChangedReceiver tracker = new BatteryChangedReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_info);

		healthView = (TextView) this.findViewById(R.id.battery_health);
		scaleView = (TextView) findViewById(R.id.battery_scale);
		levelView = (TextView) this.findViewById(R.id.battery_level);
		temperatureView = (TextView) this.findViewById(R.id.battery_temperature);
		voltageView = (TextView) this.findViewById(R.id.battery_voltage);
		technologyView = (TextView) this.findViewById(R.id.battery_technology);

		tracker.register(getApplicationContext());

		// These two models take their capacity from DeviceUtils instead of the asset file.
		if ("XT910".equalsIgnoreCase(android.os.Build.MODEL)
				|| "XT912".equalsIgnoreCase(android.os.Build.MODEL)) {
			batteryCapacity = DeviceUtils.getBatteryDesignCapacity();
		} else {
			final AssetManager assetManager = getAssets();
			InputStream inputStream;
			try {
				inputStream = assetManager.open("battery_capacity.properties");
				Properties property = new Properties();
				try {
					property.load(inputStream);
				} finally {
					inputStream.close();
				}
				// Trimming and upper-casing the model name means the asset's keys must be
				// upper-case model strings.
				final String value = property.getProperty(android.os.Build.MODEL.trim()
						.toUpperCase());

				// For a model not in the file, the capacity is 0; if the upload preference is on,
				// the model and version name go out as a query string, and a reachable result
				// turns the preference off so later launches skip the report.
				if (null == value) {
					batteryCapacity = 0;

					if (PreferenceStore.getInstance(getApplicationContext()).isUploadBatteryLevel()) {
						String str = "actionName=batteryLevel&modelNumber=" + android.os.Build.MODEL
								+ "&versionName=" + SystemInfo.getVersionName(getApplicationContext());
						if (NetworkClient.isReachable(getApplicationContext(),
								"http://stats.example/sj/data.gif?", str)) {
							PreferenceStore.getInstance(getApplicationContext()).disableUploadBatteryLevel();
						}
					}
				} else {
					batteryCapacity = Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (batteryCapacity == 0) {
			scaleView.setText(R.string.percentage_100);
		} else {
			scaleView.setText(getString(R.string.battery_capacity_value, batteryCapacity));
		}
		((TextView) findViewById(R.id.custom_title_txt)).setText(R.string.battery_info);
	}

	@Override
	protected void onDestroy() {
		// The receiver is nulled after unregistering, so a second pass through here skips it.
		if (null != tracker) {

			tracker.unregister(getApplicationContext());
			tracker = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The graphs, adapter and listener are recreated on every resume, so returning to the
		// screen reloads the history from preferences.
		super.onResume();
		pointViews[0] = (ImageView) findViewById(R.id.point0);
		pointViews[1] = (ImageView) findViewById(R.id.point1);
		pointViews[2] = (ImageView) findViewById(R.id.point2);

		dateView = (TextView) findViewById(R.id.batteryinfodate);
		// 加载ViewPager
		viewPager = (ViewPager) findViewById(R.id.batteryInfoLayout);
		// 初始化数据
		graphList = new ArrayList();
		// 初始化视图page
		inflater = getLayoutInflater();

		dayBeforeYesterdayGraph = (BatteryInfoGraph) inflater.inflate(R.layout.battery_info_graph,
				null);
		yesterdayGraph = (BatteryInfoGraph) inflater.inflate(R.layout.battery_info_graph, null);
		todayGraph = (BatteryInfoGraph) inflater.inflate(R.layout.battery_info_graph, null);

		graphList.add(dayBeforeYesterdayGraph);
		graphList.add(yesterdayGraph);
		graphList.add(todayGraph);

		// 初始化适配器
		pagerAdapter = new BatteryInfoPagerAdapter(this, graphList);
		// 把适配器同viewPager结合
		viewPager.setAdapter(pagerAdapter);
		// 监听器，当viewpager的page改变时调用。
		viewPager.setOnPageChangeListener(new BatteryInfoPageListener(this));

		// The pager opens on index 2, today's graph, which is the last entry added to graphList.
		viewPager.setCurrentItem(2);
		loadHistory();

	}
}
