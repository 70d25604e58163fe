/*
 * Builds a charge-record screen. It reads the stored drag records once to get the total charge
 * time and the earliest recorded day, and shows the total as styled text. It then builds four week
 * charts and a monthly list. For each week w from 3 down to 0, buildWeekData makes a seven-value
 * series and also fills weekTotals and weekLabels at index 3-w, which PageChangeListener later
 * reads; createWeekChart makes the matching renderer. The chart views go into a ViewPager from
 * oldest to newest, and getMonthlyTotals needs earliestTime to be computed first.
 */
package com.drarivik.kbatterydoctor.chargerecord.info;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.chargerecord.db.DragRecord;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor_jp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.a.b_2;
import org.a.c.f;

public class ChargerecordInfoActivity extends Activity {
	private ViewPager weekPager = null;
	ImageView[] pointViews;
	private LayoutInflater inflater;
	private b_2 xyChart;
	private b_2 xyChart_1;
	private b_2 xyChart_2;
	private b_2 xyChart_3;
	private TextView totalView;
	private ListView listView;
	private ChargeRecordDao store;

	/**
	 * Zero-based Calendar.MONTH value set by getMonthlyTotals; the list adapter turns a row
	 * position back into a month number from it.
	 */
	int currentMonth;
	private List pages;

	/**
	 * Sum of dragTime over all records; it stays 0 when there are none.
	 */
	private long totalCharge = 0;
	/**
	 * Smallest day among the records; it stays 0 with no records, so getMonthlyTotals then keeps
	 * every month back to January.
	 */
	private long earliestTime = 0;
	private ChargerecordPagerAdapter pagerAdapter;

	/**
	 * Slot 3-w holds week w, so slot 3 is the week starting at getWeekStartMillis and slot 0 the
	 * week three weeks earlier, matching page order.
	 */
	long weekTotals[] = new long[4];
	String weekLabels[] = new String[4];

	TextView weekTotalView;
	private LinearLayout xyChartContainer;
	private LinearLayout xyChartContainer_1;
	private LinearLayout xyChartContainer_2;
	private LinearLayout xyChartContainer_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargerecordinfo);
		pointViews = new ImageView[4];
		store = new ChargeRecordDao(this);

		ArrayList dragRecords = store.queryAllDragRecords();

		if (dragRecords != null && dragRecords.size() != 0) {
			// Seeded with the first record's day so that the loop keeps the minimum.
			earliestTime = ((DragRecord) dragRecords.get(0)).day;
			// 计算总充电时间和最早充电日期
			for (int k = 0; k < dragRecords.size(); ++k) {
				totalCharge += ((DragRecord) dragRecords.get(k)).dragTime;
				if (((DragRecord) dragRecords.get(k)).day < earliestTime) {
					earliestTime = ((DragRecord) dragRecords.get(k)).day;
				}
			}
		}

		totalView = (TextView) findViewById(R.id.totalchargerecord);
		String chargeText = getString(R.string.charge_record_allchargerecord, totalCharge);
		SpannableStringBuilder style = new SpannableStringBuilder(chargeText);
		// Both spans run from index 12 to one before the last character; setSpan throws if the
		// formatted text is shorter than 13 characters.
		style.setSpan(new ForegroundColorSpan(Color.rgb(112, 185, 7)), 12,
				chargeText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(18, true), 12,
				chargeText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalView.setText(style);
		//week total charge
		weekTotalView = (TextView) findViewById(R.id.chargerecord_week_total);
		weekPager = (ViewPager) findViewById(R.id.batteryInfoLayouttest);
		pointViews[0] = (ImageView) findViewById(R.id.point0);
		pointViews[1] = (ImageView) findViewById(R.id.point1);
		pointViews[2] = (ImageView) findViewById(R.id.point2);
		pointViews[3] = (ImageView) findViewById(R.id.point3);
		//charge data pic
		inflater = getLayoutInflater();
		// Week 3 is built first so the pages run from oldest (page 0) to the current week (page
		// 3); each build also writes weekTotals and weekLabels before the pager listener is
		// attached.
		org.a.b.b xySeries_0 = buildWeekData(3);
		org.a.c.d xy_mulRenderer_0 = createWeekChart(3);

		org.a.b.b xySeries_1 = buildWeekData(2);
		org.a.c.d xy_mulRenderer_1 = createWeekChart(2);

		org.a.b.b xySeries_2 = buildWeekData(1);
		org.a.c.d xy_mulRenderer_2 = createWeekChart(1);

		org.a.b.b xySeries_3 = buildWeekData(0);
		org.a.c.d xy_mulRenderer_3 = createWeekChart(0);

		xyChartContainer = (LinearLayout) inflater.inflate(
				R.layout.xymultipletest, null);
		xyChartContainer_1 = (LinearLayout) inflater.inflate(
				R.layout.xymultipletest, null);
		xyChartContainer_2 = (LinearLayout) inflater.inflate(
				R.layout.xymultipletest, null);
		xyChartContainer_3 = (LinearLayout) inflater.inflate(
				R.layout.xymultipletest, null);
		xyChart = (b_2) org.a.a_2.a(
				getApplicationContext(), xySeries_0, xy_mulRenderer_0,
				org.a.a.c.DEFAULT);
		xyChart.setBackgroundColor(Color.TRANSPARENT);
		xyChartContainer.addView(xyChart);

		xyChart_1 = (b_2) org.a.a_2.a(
				getApplicationContext(), xySeries_1, xy_mulRenderer_1,
				org.a.a.c.DEFAULT);
		xyChart_1.setBackgroundColor(Color.TRANSPARENT);
		xyChartContainer_1.addView(xyChart_1);

		xyChart_2 = (b_2) org.a.a_2.a(
				getApplicationContext(), xySeries_2, xy_mulRenderer_2,
				org.a.a.c.DEFAULT);
		xyChart_2.setBackgroundColor(Color.TRANSPARENT);
		xyChartContainer_2.addView(xyChart_2);

		xyChart_3 = (b_2) org.a.a_2.a(
				getApplicationContext(), xySeries_3, xy_mulRenderer_3,
				org.a.a.c.DEFAULT);
		xyChart_3.setBackgroundColor(Color.TRANSPARENT);
		xyChartContainer_3.addView(xyChart_3);
		// The order here is the page order and must match the 3-w indexing of weekTotals,
		// weekLabels and pointViews.
		pages = new ArrayList(4);
		pages.add(xyChartContainer);
		pages.add(xyChartContainer_1);
		pages.add(xyChartContainer_2);
		pages.add(xyChartContainer_3);

		pagerAdapter = new ChargerecordPagerAdapter(this, pages);
		weekPager.setAdapter(pagerAdapter);
		weekPager.setOnPageChangeListener(new PageChangeListener(this));
		// Opens on the newest week.
		weekPager.setCurrentItem(3);

		//monthly charging record
		listView = (ListView) findViewById(R.id.listviewitemtest);
		ArrayList monthlyTotals = getMonthlyTotals();
		// With no totals no adapter is set, and the list stays empty.
		if(!monthlyTotals.isEmpty()) {
			ChargerecordListAdapter adapter = new ChargerecordListAdapter(this, this, monthlyTotals);
			listView.setAdapter(adapter);
		}
	}

		//布局3：每月充电时间（累计）
	private ArrayList getMonthlyTotals() {
		ArrayList data = new ArrayList();
		Calendar ca1, ca2 = null;
		long timeInMillinsCa1, timeInMillinsCa2;
		// 从当前月开始往前逐月计算
		Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH);
		// Walks from the current month back to January of the current year; each month is the
		// half-open range from its first day at midnight to the first day of the next month. For
		// example, currentMonth 4 runs i from 4 to 0.
		for (int i = currentMonth; i >= 0; --i) {
			ca1 = Calendar.getInstance();
			// HOUR and AM_PM are both zeroed so the 12-hour fields give midnight.
			ca1.set(Calendar.HOUR, 0);
			ca1.set(Calendar.MINUTE, 0);
			ca1.set(Calendar.SECOND, 0);
			ca1.set(Calendar.MILLISECOND, 0);
			ca1.set(Calendar.AM_PM, 0);
			ca1.set(Calendar.DATE, 1);
			ca1.set(Calendar.MONTH, i);
			timeInMillinsCa1 = ca1.getTimeInMillis();
			ca2 = Calendar.getInstance();
			ca2.set(Calendar.HOUR, 0);
			ca2.set(Calendar.MINUTE, 0);
			ca2.set(Calendar.SECOND, 0);
			ca2.set(Calendar.MILLISECOND, 0);
			ca2.set(Calendar.AM_PM, 0);
			ca2.set(Calendar.DATE, 1);
			// December ends at January 1 of the next year, so the year is raised and the month set
			// to 0.
			if (i == 11) {
				ca2.set(Calendar.YEAR, ca2.get(Calendar.YEAR) + 1);
				ca2.set(Calendar.MONTH, 0);
			} else {
				ca2.set(Calendar.MONTH, i + 1);
			}
			timeInMillinsCa2 = ca2.getTimeInMillis();
			// Months that end at or before the earliest record are skipped. Because ca2 only falls
			// as i falls, once a month is skipped all earlier ones are skipped too. The list
			// therefore stays contiguous from the current month, which the adapter's month
			// numbering relies on.
			if (timeInMillinsCa2 > earliestTime) {
				long totalchargetime = store.sumDragTime(timeInMillinsCa1,
						timeInMillinsCa2);
				data.add(totalchargetime);
			}
		}
		return data;
	}

	/**
	 * Returns the seven daily values for the week w weeks before the one that starts at
	 * getWeekStartMillis, where w=0 is that week. With w=1, records are queried over [start-7
	 * days, start), day x is start-(7-x) days, and the label runs from start-7 days to start-1
	 * day.
	 */
	private org.a.b.b buildWeekData(int w) {
		org.a.b.a_2 weekSeries = new org.a.b.a_2("");
		ArrayList allsingleDays = store.queryDragRecords(store.getWeekStartMillis() - w * 7 * 24 * 60 * 60 * 1000,
				store.getWeekStartMillis() - (w - 1) * 7 * 24 * 60 * 60 * 1000);
		long weekCharge = 0;
		int recs = allsingleDays.size();
		long[] thisDays = new long[7];

		long Charge;
		for (int x = 0; x < 7; ++x) {
			Charge = 0;
			// With no records in the range, every day is plotted as 0 and weekCharge stays 0.
			if (recs != 0) {
				thisDays[x] = store.getWeekStartMillis() - (w * 7 - x) * 24 * 60 * 60 * 1000;
				for (int j = 0; j < recs; ++j) {
					// A day matches only when a record's day equals the computed midnight exactly;
					// the first match wins, and its dragTime is used rather than summed.
					if (thisDays[x] == ((DragRecord) allsingleDays.get(j)).day) {
						Charge = ((DragRecord) allsingleDays.get(j)).dragTime;
						break;
					}
				}
				weekCharge += Charge;//存储一周量
				weekSeries.a(Charge);
			} else {
				weekSeries.a(0.0);
			}
		}
		weekTotals[3-w] = weekCharge;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
		String firstDay = dateFormat.format(store.getWeekStartMillis() - w * 7 * 24*60*60*1000);
		// (w-1)*7+1 days before the start is the last day of the range, one day before its
		// exclusive end.
		String lastDay = dateFormat.format(store.getWeekStartMillis() - ((w-1) * 7 + 1) * 24 * 60 * 60 * 1000);
		weekLabels[3-w] = firstDay + "-" + lastDay;
		org.a.b.b xySeries = new org.a.b.b();
		xySeries.a(weekSeries.a());
		return xySeries;
	}

	/**
	 * Builds the renderer for week w; the seven x labels use the same day offsets as
	 * buildWeekData, so each label lines up with its value.
	 */
	private org.a.c.d createWeekChart(int w) {
		// 创建多系列对象
		org.a.c.d renderer = new org.a.c.d((byte) 0);
		//创建系列数字渲染
		f r = new f();
		r.a(Color.rgb(112, 185, 7));
		r.b(Color.rgb(56, 56, 56));
		r.a(Paint.Align.CENTER);
		r.d();
		r.a((float) (10.5 * getResources().getDisplayMetrics().density));
		renderer.a(r);

		int i;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
		// X轴标签：每天的月.日，去掉前导0
		for (i = 0; i < 7; i++) {
			long dayStart = store.getWeekStartMillis() - (w * 7 - i) * 24 * 60 * 60 * 1000;
			String monthDay[] = dateFormat.format(new Date(dayStart)).split("\\.");
			// Leading zeros are stripped, so "05.03" becomes "5.3"; only parts that start with 0
			// are touched, which leaves "10" and "30" intact.
			if (monthDay[0].startsWith("0"))
				monthDay[0] = monthDay[0].replaceAll("0", "");
			if (monthDay[1].startsWith("0"))
				monthDay[1] = monthDay[1].replaceAll("0", "");
			// Labels are placed at x positions 1 to 7.
			renderer.a(i+1, new StringBuffer().append(monthDay[0])
					.append(".").append(monthDay[1])
					.toString());
		}
		renderer.h();
		renderer.a((float) (10.5 * getResources().getDisplayMetrics()
				.density));//设置label字体大小
		renderer.b(Color.rgb(56, 56, 56));//label颜色

		renderer.E();

		//设定展示比例放大倍数
		float density = DeviceUtils.getScreenDensity(this);
		// A density of exactly 1.5, exactly 1.0, below 1.0 or above 1.5 each picks a value; a
		// density strictly between 1.0 and 1.5 matches no branch, so no call is made.
		if (density == 1.5) {
			renderer.a(776.0);
		}else if (density == 1.0){
			renderer.a(694.0);
		} else if (density < 1.0){
			renderer.a(648.0);
		} else if (density > 1.5){
			renderer.a(808.0);
		}

		renderer.D();
		renderer.J();

		renderer.N();

		renderer.G();
		renderer.a(new int[] { 10, 10, 11, 35 });//围绕显示对象的外边沿，修改左右、上下等边缘的空白边框

		renderer.f();

		renderer.m(0xFF0000);
		renderer.p();
		renderer.b((float) (13.5*getResources().getDisplayMetrics().density));
		renderer.L();
		renderer.K();
		return renderer;
	}
}
