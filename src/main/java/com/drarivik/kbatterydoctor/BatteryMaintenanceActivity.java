/*
 * Shows a guide of 17 battery-maintenance tip pages in a ViewPager, with a row of indicator dots
 * under it. onCreate reads the starting page from the "battery_goto_maintance_item" intent extra,
 * inflates one layout per page and adds them in a fixed order that sets each page's index. It then
 * attaches a ViewListPagerAdapter, jumps to the starting page and attaches a
 * MaintenancePageListener that receives this activity. Last, it collects the dot views and
 * highlights the starting one.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电池维护界面
 */
public class BatteryMaintenanceActivity extends Activity {

	private ViewPager viewPager;
	private ViewListPagerAdapter pagerAdapter;
	private List pageViews;
	private LayoutInflater inflater;
	/**
	 * Eighteen slots, but onCreate fills only indices 0–16, one per page, so index 17 stays null.
	 */
	ImageView[] pointViews = new ImageView[18];
	/** 第一页引导页视图，欢迎界面 */
	private View introView = null;

	/** 第二页引导页视图，邮件 */
	private View mailView = null;
	/** 第三页引导页视图，获取邮件、信息 */
	private View fetchView = null;
	/** 第四页引导页视图，控制蓝牙 */
	private View bluetoothView = null;
	/** 第五页引导页视图，控制WIFI */
	private View wifiView = null;
	/** 第六页引导页视图，GPRS */
	private View gprsView = null;

	/** 第七页 */
	private View threeGView = null;
	/** 第八页 */
	private View flyModeView = null;
	/** 第九页 */
	private View brightnessView = null;
	/** 第10页 */
	private View otherAppView = null;

	/** 第11页 */
	private View closeBackView = null;
	/** 第12页 */
	private View lockScreenView = null;
	/** 第13页 */
	private View gpsView = null;
	/** 第14页 */
	private View temperatureTipView = null;
	/** 第15页 */
	private View freeView = null;
	/** 第16页 */
	private View tipView = null;
	/** 第17页 */
	private View completeView = null;

	/**
	 * Page to open first; it stays 0 unless the intent carries the extra.
	 */
	private int currentItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_maintenance);
		Intent intent = this.getIntent();
		// Without this check the default of 0 is kept rather than reading the extras bundle.
		if (intent.hasExtra("battery_goto_maintance_item")) {
			currentItem = intent.getExtras().getInt("battery_goto_maintance_item");
		}
		((TextView) findViewById(R.id.custom_title_txt)).setText(R.string.battery_maintenance);
		// 加载ViewPager
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		// 初始化引导页视图列表
		inflater = getLayoutInflater();
		// The order of inflation doesn't matter; the order of the pageViews.add calls below sets
		// each page's index.
		introView = inflater.inflate(R.layout.activity_battery_maintenance_01, null);
		mailView = inflater.inflate(R.layout.activity_battery_maintenance_mail_02, null);
		fetchView = inflater.inflate(R.layout.activity_battery_maintenance_fetch_03, null);
		bluetoothView = inflater
				.inflate(R.layout.activity_battery_maintenance_bluetooth_04, null);
		wifiView = inflater.inflate(R.layout.activity_battery_maintenance_wifi_05, null);
		gprsView = inflater.inflate(R.layout.activity_battery_maintenance_gprs_06, null);
		threeGView = inflater.inflate(R.layout.activity_battery_maintenance_3g_07, null);
		flyModeView = inflater.inflate(R.layout.activity_battery_maintenance_flymode_08, null);
		brightnessView = inflater.inflate(R.layout.activity_battery_maintenance_brightness_09,
				null);
		otherAppView = inflater.inflate(R.layout.activity_battery_maintenance_otherapp_10, null);
		closeBackView = inflater.inflate(R.layout.activity_battery_maintenance_closeback_11, null);
		lockScreenView = inflater
				.inflate(R.layout.activity_battery_maintenance_lockscreen_12, null);
		gpsView = inflater.inflate(R.layout.activity_battery_maintenance_gps_13, null);
		temperatureTipView = inflater.inflate(R.layout.activity_battery_maintenance_temperature_14,
				null);
		freeView = inflater.inflate(R.layout.activity_battery_maintenance_free_15, null);
		tipView = inflater.inflate(R.layout.activity_battery_maintenance_tip_16, null);
		completeView = inflater.inflate(R.layout.activity_battery_maintenance_complete_17, null);

		// 初始化数据
		pageViews = new ArrayList();
		// List position is the page index that the intent extra and the introduceN dots refer to;
		// for example, an extra of 4 opens the WIFI page.
		pageViews.add(introView); // 欢迎界面
		pageViews.add(mailView); // 邮件
		pageViews.add(fetchView); // 获取邮件、信息
		pageViews.add(bluetoothView); // 蓝牙
		pageViews.add(wifiView); // WIFI
		pageViews.add(gprsView); // GPRS
		pageViews.add(threeGView);
		pageViews.add(flyModeView);
		pageViews.add(brightnessView);
		pageViews.add(otherAppView);
		pageViews.add(closeBackView);
		pageViews.add(lockScreenView);
		pageViews.add(gpsView);
		pageViews.add(temperatureTipView);
		pageViews.add(freeView);
		pageViews.add(tipView);
		pageViews.add(completeView);

		// 初始化适配器
		pagerAdapter = new ViewListPagerAdapter(pageViews);
		// 把适配器同viewPager结合
		viewPager.setAdapter(pagerAdapter);
		// The jump happens before the listener is attached, so the listener gets no callback for
		// it; the starting dot is highlighted by hand at the end of onCreate.
		viewPager.setCurrentItem(currentItem);
		// 监听器，当viewpager的page改变时调用。
		viewPager.setOnPageChangeListener(new MaintenancePageListener(this));

		// 初始化页脚的点
		pointViews[0] = (ImageView) findViewById(R.id.introduce0);
		// Dot N must match page N in pageViews, so adding or removing a page needs a matching dot
		// id and array slot.
		pointViews[1] = (ImageView) findViewById(R.id.introduce1);
		pointViews[2] = (ImageView) findViewById(R.id.introduce2);
		pointViews[3] = (ImageView) findViewById(R.id.introduce3);
		pointViews[4] = (ImageView) findViewById(R.id.introduce4);
		pointViews[5] = (ImageView) findViewById(R.id.introduce5);
		pointViews[6] = (ImageView) findViewById(R.id.introduce6);
		pointViews[7] = (ImageView) findViewById(R.id.introduce7);
		pointViews[8] = (ImageView) findViewById(R.id.introduce8);
		pointViews[9] = (ImageView) findViewById(R.id.introduce9);
		pointViews[10] = (ImageView) findViewById(R.id.introduce10);
		pointViews[11] = (ImageView) findViewById(R.id.introduce11);
		pointViews[12] = (ImageView) findViewById(R.id.introduce12);
		pointViews[13] = (ImageView) findViewById(R.id.introduce13);
		pointViews[14] = (ImageView) findViewById(R.id.introduce14);
		pointViews[15] = (ImageView) findViewById(R.id.introduce15);
		pointViews[16] = (ImageView) findViewById(R.id.introduce16);
		// The highlight is set here because the listener missed the initial jump; currentItem has
		// to fall in 0–16 to land on a dot that was looked up.
		pointViews[currentItem].setBackgroundResource(R.drawable.introduce_selected);
	}

}
