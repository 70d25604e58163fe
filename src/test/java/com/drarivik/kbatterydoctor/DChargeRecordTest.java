/*
 * Exercises the charge-record screens under Robolectric the way a user works them. Each test first
 * writes rows through ChargeRecordDao with charge(), then opens ChargeRecordActivity and reads its
 * texts, cell backgrounds, dialogs and page index. The touch helpers turn a grid position into a
 * point on the PageWidget, taking the grid as 7 columns by 6 rows. They then send down, move and
 * up events through dispatchTouchEvent. The shadow below sends Activity.showDialog(int, Bundle) to
 * the platform code, so the dialog arguments reach the activity.
 */
package com.drarivik.kbatterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.chargerecord.CalendarAdapter;
import com.drarivik.kbatterydoctor.chargerecord.CalendarView;
import com.drarivik.kbatterydoctor.chargerecord.PageWidget;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeDbHelper;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.chargerecord.info.ChargerecordInfoActivity;
import com.drarivik.kbatterydoctor.util.DateUtils;
import com.drarivik.kbatterydoctor_jp.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Part D: the charge calendar and the extended-time statistics, as a user works them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = DChargeRecordTest.PlatformShowDialog.class)
public class DChargeRecordTest {

	/**
	 * The host's part: Robolectric's ShadowActivity.showDialog(int, Bundle) calls onCreateDialog(int) without the
	 * bundle; the platform's Activity.showDialog passes it on. This runs the platform's own code.
	 */
	@Implements(Activity.class)
	public static class PlatformShowDialog extends ShadowActivity {
		/**
		 * The activity this shadow is attached to. Robolectric injects it, and the reflector call
		 * needs it as its target.
		 */
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			// Because the interface method is @Direct, the reflector runs Activity's own
			// showDialog and not this shadow again, so the call does not loop back into this
			// method.
			return reflector(PlatformActivity.class, real).showDialog(id, args);
		}
	}

	@ForType(Activity.class)
	interface PlatformActivity {
		@Direct
		boolean showDialog(int id, Bundle args);
	}

	/**
	 * Milliseconds in a day, used to step back a week and to form a week's last day.
	 */
	private static final long DAY = 86400000L;
	private Context context;
	private int year;
	/**
	 * This is the zero-based Calendar.MONTH, so the expected texts add 1 to it.
	 */
	private int month;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
	}

	/** A charge of `type` on day `day` of the month `monthOffset` from this one, from 10:00 for `minutes`. */
	private void charge(int monthOffset, int day, int type, int minutes) {
		Calendar start = Calendar.getInstance();
		// The date starts from day 1 before the month is added, so the offset never overflows out
		// of a short month; the 31st plus one month would otherwise skip a month. set() leaves the
		// milliseconds as they were.
		start.set(year, month, 1, 10, 0, 0);
		start.add(Calendar.MONTH, monthOffset);
		start.set(Calendar.DAY_OF_MONTH, day);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MINUTE, minutes);
		// Year and month come from the shifted calendar, and the day comes from the argument.
		new ChargeRecordDao(context).insertRecord(start.get(Calendar.YEAR), start.get(Calendar.MONTH), day, type,
				start.getTime(), end.getTime(), 1, 15);
	}

	private ChargeRecordActivity open() {
		// setup() runs create, start and resume. Idling the main looper then runs any posted work
		// before the test reads the views.
		ChargeRecordActivity activity = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(ChargeRecordActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Grid position of in-month day `day` on the shown page. */
	private static int cell(ChargeRecordActivity a, int day) {
		CalendarAdapter adapter = a.calendarAdapters[a.pageHelper.getIndex()];
		for (int i = 0; i < adapter.getCount(); i++) {
			// Invalid items are padding days of the neighbouring months. Skipping them keeps a
			// number such as 30 from matching the previous month's tail.
			if (adapter.getDayItem(i).isValid() && adapter.getDayItem(i).getDay() == day) {
				return i;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** Background colour of day `day` on the shown page. */
	private static int colour(ChargeRecordActivity a, int day) {
		View cell = a.calendarViews[a.pageHelper.getIndex()].getChildAt(cell(a, day));
		// Only charged days have a background; day 10 in the first test has null. So call this
		// only for days with records.
		return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tapCell(ChargeRecordActivity a, int pos) {
		PageWidget w = (PageWidget) a.findViewById(R.id.page_widget);
		// This finds the centre of the cell. For width 700, height 600 and pos 10: column 3 gives
		// x = 300 + 50 = 350, and row 1 gives y = 100 + 50 = 150.
		float x = (pos % 7) * w.getWidth() / 7f + w.getWidth() / 14f;
		float y = (pos / 7) * w.getHeight() / 6f + w.getHeight() / 12f;
		touch(w, MotionEvent.ACTION_DOWN, x, y);
		touch(w, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags from (x0,y0) to (x1,y1); the host draws a frame between the move and the release. */
	private static void drag(ChargeRecordActivity a, float x0, float y0, float x1, float y1) {
		PageWidget w = (PageWidget) a.findViewById(R.id.page_widget);
		touch(w, MotionEvent.ACTION_DOWN, x0, y0);
		touch(w, MotionEvent.ACTION_MOVE, x1, y1);
		w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(w, MotionEvent.ACTION_UP, x1, y1);
		// The looper runs 3 seconds of delayed tasks, so a page turn started on release has
		// finished before the month text is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static String shownMonth(int year, int month, int offset) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		c.add(Calendar.MONTH, offset);
		// The month is not zero-padded. The last month plus offset 1 gives the next year and "-1".
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
	}

	@Test
	public void monthShowsEachDayByItsHighestTypeAndTheCounts() {
		// Day 3 holds types 1 and 3, day 5 type 2 and day 7 type 1. Each day counts once, under
		// its highest type, so every count is 1 even though type 1 occurs twice.
		charge(0, 3, 1, 90);
		charge(0, 3, 3, 600);
		charge(0, 5, 2, 120);
		charge(0, 7, 1, 30);
		ChargeRecordActivity a = open();

		assertEquals(shownMonth(year, month, 0), text(a, R.id.date_text));
		assertEquals("1", text(a, R.id.charge_type_normal_text));
		assertEquals("1", text(a, R.id.charge_type_full_text));
		assertEquals("1", text(a, R.id.charge_type_over_text));
		// Day 3 must take the colour expected for type 3, not for its type 1 charge.
		assertEquals(0xFFF5A37F, colour(a, 3));
		assertEquals(0xFFA8DC6A, colour(a, 5));
		// Day 10 has no record, so its cell in the current grid has no background at all.
		assertNull(((ViewGroup) a.findViewById(R.id.cur_calendar_gridView)).getChildAt(cell(a, 10)).getBackground());
	}

	@Test
	public void tappingADayShowsItsCharges() {
		charge(0, 3, 1, 90);
		charge(0, 3, 3, 600);
		ChargeRecordActivity a = open();

		// Day 4 has no charges, so no dialog has been created yet.
		tapCell(a, cell(a, 4));
		assertNull(ShadowDialog.getLatestDialog());

		tapCell(a, cell(a, 3));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// 600 minutes shows as "10 h 0 min" ending 20:00, and 90 minutes as "1 h 30 min". The over
		// charge is expected to be listed as well as the normal one.
		assertTrue(message, message.startsWith("2 charges"));
		assertTrue(message, message.contains("Over charge: 10 h 0 min (10:00-20:00)"));
		assertTrue(message, message.contains("Normal charge: 1 h 30 min (10:00-11:30)"));

		// A padding cell (a day of the next month) shows nothing, even on a day number with charges.
		dialog.dismiss();
		// Position 41 is the last cell of the 6×7 grid. Its number is stored as a charge on that
		// day of this month.
		int padding = a.calendarAdapters[a.pageHelper.getIndex()].getDayItem(41).getDay();
		charge(0, padding, 1, 30);
		tapCell(a, 41);
		// The dismissed dialog is still the latest one, so the check is that nothing is showing
		// rather than null.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void buttonsSwipesAndCornerDragsTurnTheMonth() {
		charge(1, 5, 2, 120);
		ChargeRecordActivity a = open();
		PageWidget w = (PageWidget) a.findViewById(R.id.page_widget);
		int width = w.getWidth();
		int height = w.getHeight();

		a.findViewById(R.id.next_button).performClick();
		assertEquals(shownMonth(year, month, 1), text(a, R.id.date_text));
		// The next month holds the one type 2 charge, so its full count is 1; the current month's
		// is 0.
		assertEquals("1", text(a, R.id.charge_type_full_text));
		// The shown slot holds that month: day 5 in the full colour.
		assertEquals(0xFFA8DC6A, colour(a, 5));

		a.findViewById(R.id.pre_button).performClick();
		assertEquals(shownMonth(year, month, 0), text(a, R.id.date_text));
		assertEquals("0", text(a, R.id.charge_type_full_text));

		// Swipe left: next month; swipe right: back.
		drag(a, width * 0.7f, height / 2f, width * 0.2f, height / 2f);
		assertEquals(shownMonth(year, month, 1), text(a, R.id.date_text));
		drag(a, width * 0.2f, height / 2f, width * 0.7f, height / 2f);
		assertEquals(shownMonth(year, month, 0), text(a, R.id.date_text));

		// A corner drag turns the page drawn under the curl and the month to the same side.
		int under = a.pageHelper.nextIndex(a.pageHelper.getIndex());
		drag(a, width - 2, height - 2, width / 3f, height / 2f);
		assertEquals(shownMonth(year, month, 1), text(a, R.id.date_text));
		assertEquals(under, a.pageHelper.getIndex());
		under = a.pageHelper.previousIndex(a.pageHelper.getIndex());
		// The bottom-left corner dragged to two-thirds of the width turns back to the previous
		// slot.
		drag(a, 2, height - 2, width * 2 / 3f, height / 2f);
		assertEquals(shownMonth(year, month, 0), text(a, R.id.date_text));
		assertEquals(under, a.pageHelper.getIndex());

		// A short corner drag snaps back.
		drag(a, width - 2, height - 2, width - 12, height - 12);
		assertEquals(shownMonth(year, month, 0), text(a, R.id.date_text));
	}

	@Test
	public void menuClearAsksThenEmptiesTheRecords() {
		charge(0, 3, 1, 90);
		ChargeRecordActivity a = open();
		assertEquals("1", text(a, R.id.charge_type_normal_text));

		shadowOf(a).clickMenuItem(R.id.menu_clear);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete all charge records?", shadowOf(dialog).getMessage().toString());
		// Confirming runs the delete. The idle lets posted UI updates land before the counts are
		// read.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("0", text(a, R.id.charge_type_normal_text));
		// The table itself is checked, not only the screen.
		assertTrue(new ChargeRecordDao(context).queryRecords(year, month, 3).isEmpty());
		// The toast is read only after 600 ms of looper time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("Charge records cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastChargeWithNoRecordsIsNow() {
		// With an empty table the last end time must give 0 days since.
		assertEquals(0, DateUtils.daysSince(new ChargeRecordDao(context).queryLastEndTime()));
	}

	@Test
	public void infoShowsTotalWeeksAndMonths() {
		new ChargeRecordDao(context).addTodayDragTime(90);
		// This is the start of the previous week, and the row goes straight into the dragrecord
		// table. The total is 90 + 60 = 150 minutes.
		long lastMonday = ChargeRecordDao.getWeekStartMillis() - 7 * DAY;
		ContentValues row = new ContentValues();
		row.put("_day", lastMonday);
		row.put("_dragtime", 60L);
		ChargeDbHelper db = new ChargeDbHelper(context);
		db.getWritableDatabase().insert("dragrecord", null, row);
		db.close();

		// opened from the charge record screen's menu
		ChargeRecordActivity record = open();
		TestSupport.clickMenu(record, R.id.menu_info);
		ChargerecordInfoActivity a = Robolectric.buildActivity(ChargerecordInfoActivity.class,
				TestSupport.started(ChargerecordInfoActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Extra time: 150m", ((TextView) a.findViewById(R.id.totalchargerecord)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.batteryInfoLayouttest);
		// Page 3 is the current week, and page 2 the week before. That week's label spans its
		// first day to six days later.
		assertEquals(3, pager.getCurrentItem());
		TextView week = (TextView) a.findViewById(R.id.chargerecord_week_total);
		assertEquals("This week: 90 min", week.getText().toString());
		pager.setCurrentItem(2);
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM.dd");
		assertEquals(f.format(lastMonday) + "-" + f.format(lastMonday + 6 * DAY) + ": 60 min", week.getText().toString());

		// This year's months, newest first: the current month holds today's 90 minutes.
		ListView list = (ListView) a.findViewById(R.id.listviewitemtest);
		// Measuring and laying out the list creates its child rows, so getChildAt(0) is not null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 2000);
		View first = list.getChildAt(0);
		assertEquals(String.format("%d-%02d", year, month + 1),
				((TextView) first.findViewById(R.id.datetest)).getText().toString());
		// This is either 90 or 150: last week's 60 minutes count toward this month only when that
		// week began in this month.
		assertTrue(((TextView) first.findViewById(R.id.timetest)).getText().toString().matches("(90|150)分"));
	}

	@Test
	public void recycledCellOfAChargedDayShowsAnUnchargedDayPlain() {
		charge(0, 3, 1, 90);
		ChargeRecordActivity a = open();
		CalendarAdapter adapter = a.calendarAdapters[a.pageHelper.getIndex()];
		ViewGroup grid = a.calendarViews[a.pageHelper.getIndex()];
		// The charged day's view is built fresh, then passed back as the recycled view for day 10.
		// Day 10 must lose the background it held.
		View cell = adapter.getView(cell(a, 3), null, grid);
		assertNull(adapter.getView(cell(a, 10), cell, grid).getBackground());
	}

	@Test
	public void pageMadeWithADefaultStyleDrawsAndStops() {
		// No attributes and style 0; the page is drawn once with the same bitmap for both sides,
		// then stopped.
		PageWidget w = new PageWidget(context, null, 0);
		Bitmap page = Bitmap.createBitmap(70, 60, Bitmap.Config.ARGB_8888);
		w.setScreenSize(70, 60);
		w.setBitmaps(page, page);
		w.draw(new Canvas(Bitmap.createBitmap(70, 60, Bitmap.Config.ARGB_8888)));
		w.stopAnimation();
	}

	@Test
	public void aGridCellOfTheNextMonthShowsNothing() {
		ChargeRecordActivity a = open();
		CalendarAdapter adapter = a.calendarAdapters[a.pageHelper.getIndex()];
		// The charge is added after the page was built. performItemClick skips the touch path, and
		// no dialog may be created.
		charge(0, adapter.getDayItem(41).getDay(), 1, 30);
		CalendarView grid = a.calendarViews[a.pageHelper.getIndex()];
		grid.performItemClick(grid.getChildAt(41), 41, 41);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
