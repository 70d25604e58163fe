/*
 * Shows charge history as a month calendar that turns like a page among three calendar views. A
 * ChargeCalendar keeps a month cursor. Each refresh moves the cursor to a neighbouring month,
 * copies its day records into a new CalendarAdapter, and moves the cursor back, so afterwards it
 * again points at the shown month. pageHelper and currentIndex track which of the three views is
 * on screen. turnToNext and turnToPrevious draw the shown view and a neighbouring view into two
 * bitmaps for PageWidget to animate. Dialog 1 shows a charge detail passed in a Bundle, dialog 2
 * asks to clear all records, and reloadAfterClear rebuilds all three pages.
 */
package com.drarivik.kbatterydoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarivik.kbatterydoctor.chargerecord.CalendarAdapter;
import com.drarivik.kbatterydoctor.chargerecord.CalendarDay;
import com.drarivik.kbatterydoctor.chargerecord.CalendarView;
import com.drarivik.kbatterydoctor.chargerecord.ChargeCalendar;
import com.drarivik.kbatterydoctor.chargerecord.DayClickListener;
import com.drarivik.kbatterydoctor.chargerecord.PageWidget;
import com.drarivik.kbatterydoctor.chargerecord.SizeChangeListener;
import com.drarivik.kbatterydoctor.chargerecord.PageTurnListener;
import com.drarivik.kbatterydoctor.chargerecord.FlipListener;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecord;
import com.drarivik.kbatterydoctor.chargerecord.info.ChargerecordInfoActivity;
import com.drarivik.kbatterydoctor.ui.MyAlertDialog;
import com.drarivik.kbatterydoctor_jp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChargeRecordActivity extends Activity {
    /**
     * Both bitmaps stay null until initPageBitmaps runs, which is why onDestroy checks them before
     * recycling.
     */
    Bitmap leftBitmap;
    Bitmap rightBitmap;
    Canvas leftCanvas;
    Canvas rightCanvas;
    /**
     * Three views in slots 0, 1 and 2; onCreate loads the previous month into 0, the current month
     * into 1 and the next month into 2.
     */
    CalendarView[] calendarViews;
    CalendarAdapter[] calendarAdapters;
    ChargeCalendar chargeRecordManager;
    IndexCycler pageHelper;
    private TextView fullText;
    private TextView normalText;
    private TextView overText;
    private Button nextButton;
    private Button preButton;
    TextView dateText;
    private ViewFlipper tipsFlipper;
    PageWidget pageWidget;

    /**
     * Holds the detail bundle on platforms where showDialog cannot pass one; the one-argument
     * dialog callbacks read it.
     */
    Bundle dialogBundle;

    private GestureDetector gestureDetector = null;
    /**
     * The slot of the view on screen; it starts at 1, the middle view that onCreate fills with the
     * current month.
     */
    int currentIndex = 1;

    FlipListener pageFlipListener = new ChargeRecordFlipListener(this);
    PageTurnListener pageTurnListener = new ChargeRecordPageTurnListener(this);
    DayClickListener dayClickListener = new ChargeRecordChartTapListener(this);

    private SizeChangeListener sizeChangeListener = new ChargeRecordSizeListener(this);

    /**
     * The format of the start and end times stored in charge records; buildDetailText parses both
     * with it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds a day's text from at most its first two records. Each record's state picks a label: 1
     * normal, 2 full-less, 3 over, anything else empty. Its duration is shown in hours and
     * minutes, with the start and end times as HH:mm.
     */
    String buildDetailText(ArrayList paramArrayList) {
        String detail = "";
        String tmp = "";
        int count = paramArrayList.size();
        String[] ary = new String[2];
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < Math.min(count, 2); i++) {
            ChargeRecord p = (ChargeRecord) paramArrayList.get(i);

            switch (p.getState()) {
                case 0:
                    tmp = "";
                    break;
                case 1:
                    tmp = getString(R.string.charge_type_normal);
                    break;
                case 2:
                    tmp = getString(R.string.charge_type_full_less);
                    break;
                case 3:
                    tmp = getString(R.string.charge_type_over);
                    break;
                default:
                    tmp = "";
            }

            Date statTime;
            Date addTime;
            // If either time fails to parse, both become now, so that record shows a zero
            // duration.
            try {
                statTime = dateFormat.parse(p.getStartTime());
                addTime = dateFormat.parse(p.getEndTime());
            } catch (ParseException ignore) {
                statTime = new Date();
                addTime = new Date();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(statTime.getTime());
            // Seconds are cleared before subtracting, so the duration counts minute marks. For
            // example, 10:05:59 to 11:20:01 becomes 10:05 to 11:20, which is 75 minutes, shown as
            // 1 hour 15 minutes.
            calendar.set(Calendar.SECOND, 0);
            long statMillis = calendar.getTimeInMillis();
            calendar.setTimeInMillis(addTime.getTime());
            calendar.set(Calendar.SECOND, 0);
            long addMillis = calendar.getTimeInMillis();
            long timeMillis = addMillis - statMillis;
            long minute = timeMillis / 60000;
            long hour = minute / 60;
            minute = minute % 60;

            String statTimeString = timeFormat.format(statTime);
            String addTimeString = timeFormat.format(addTime);

            ary[i] = getString(R.string.charge_record_detail,
                    new Object[]{tmp, hour, minute, statTimeString, addTimeString});
        }

        // With no records the loop never runs, so tmp is still empty and the count of 0 is paired
        // with an empty label. With three or more records, only the first two are described but
        // the full count is shown.
        switch (count) {
            case 0:
                detail = getString(R.string.charge_record_detail_less, new Object[]{count, tmp});
                break;
            case 1:
                detail = getString(R.string.charge_record_detail_less, new Object[]{count, ary[0]});
                break;
            default:
                detail = getString(R.string.charge_record_detail_more, new Object[]{count, ary[0], ary[1]});
                break;
        }

        return detail;
    }

    /**
     * Runs after the cursor has moved to the new month. It steps one month further, loads that
     * month into the slot previousIndex(last) gives, advances pageHelper and steps back, leaving
     * the cursor on the shown month.
     */
    final void refreshNextPage() {
        chargeRecordManager.showNextMonth();

        ArrayList listRecords = new ArrayList(42);
        for (CalendarDay day : (ArrayList<CalendarDay>) chargeRecordManager.getDayRecords()) {
            listRecords.add(day);
        }
        int last = pageHelper.getIndex();
        // currentIndex becomes the slot after the old one, which is the page now on screen.
        currentIndex = pageHelper.nextIndex(last);
        int next = pageHelper.previousIndex(last);

        calendarAdapters[next] = new CalendarAdapter(this, listRecords);
        calendarViews[next].setAdapter(calendarAdapters[next]);
        calendarAdapters[next].notifyDataSetChanged();

        pageHelper.advance();
        chargeRecordManager.showPreviousMonth();
    }

    /**
     * The date and counts are updated for the new month before refreshPreviousPage reloads a
     * neighbouring page.
     */
    static void showPreviousMonth(ChargeRecordActivity activity) {
        activity.chargeRecordManager.showPreviousMonth();
        int year = activity.chargeRecordManager.getYear();
        int month = activity.chargeRecordManager.getMonth() + 1;
        // The month is shown as getMonth plus one, without padding, so a value of 2 displays as 3.
        activity.dateText.setText(year + "-" + month);
        activity.updateSummary();
        activity.refreshPreviousPage();
    }

    /**
     * In ARGB_8888 each bitmap takes width * height * 4 bytes, so a 480 by 800 page uses 1,536,000
     * bytes per bitmap. Both pages are first set to the left bitmap, which holds view 1, so the
     * widget shows the current month still before any flip.
     */
    static void initPageBitmaps(ChargeRecordActivity activity, int width, int height) {
        activity.leftBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        activity.rightBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        activity.leftCanvas = new Canvas(activity.leftBitmap);
        activity.rightCanvas = new Canvas(activity.rightBitmap);
        activity.calendarViews[1].draw(activity.leftCanvas);
        activity.pageWidget.setBitmaps(activity.leftBitmap, activity.leftBitmap);
        activity.pageWidget.setScreenSize(width, height);
        activity.pageWidget.setFlipListener(activity.pageFlipListener);
        activity.pageWidget.setClickListener(activity.dayClickListener);
        activity.pageWidget.setPageTurnListener(activity.pageTurnListener);
        activity.pageWidget.setOnTouchListener(new ChargeRecordTouchListener(activity));
    }

    static void showChargeInfo(ChargeRecordActivity activity, Bundle bundle) {
        // Old platforms lack showDialog(int, Bundle), so the bundle is kept on the activity.
        if (Build.VERSION.SDK_INT <= 7) {
            activity.dialogBundle = bundle;
            activity.showDialog(1);
        } else {
            activity.showDialog(1, bundle);
        }
    }

    /**
     * Mirrors refreshNextPage: it steps one month further back, loads that month into the slot
     * nextIndex(next) gives, rewinds pageHelper and steps forward again.
     */
    final void refreshPreviousPage() {
        chargeRecordManager.showPreviousMonth();

        ArrayList calRecords = new ArrayList(42);
        for (CalendarDay day : (ArrayList<CalendarDay>) chargeRecordManager.getDayRecords()) {
            calRecords.add(day);
        }
        int next = pageHelper.getIndex();
        currentIndex = pageHelper.previousIndex( next);
        int prev = pageHelper.nextIndex(next);

        calendarAdapters[prev] = new CalendarAdapter(this, calRecords);
        calendarViews[prev].setAdapter(calendarAdapters[prev]);
        calendarAdapters[prev].notifyDataSetChanged();

        pageHelper.rewind();
        chargeRecordManager.showNextMonth();
    }

    /**
     * Moves forward a month and refreshes the date and counts; refreshNextPage then prepares the
     * page beyond.
     */
    static void showNextMonth(ChargeRecordActivity activity) {
        activity.chargeRecordManager.showNextMonth();
        int year = activity.chargeRecordManager.getYear();
        int month = activity.chargeRecordManager.getMonth() + 1;
        activity.dateText.setText(year + "-" + month);
        activity.updateSummary();
        activity.refreshNextPage();
    }

    /**
     * Shows the counts per state for the cursor month: state 2 in the full field, state 1 in
     * normal and state 3 in over, matching the labels in buildDetailText.
     */
    final void updateSummary() {
        fullText.setText(String.valueOf(chargeRecordManager.getCountState2()));
        normalText.setText(String.valueOf(chargeRecordManager.getCountState1()));
        overText.setText(String.valueOf(chargeRecordManager.getCountState3()));
    }

    /**
     * Rebuilds all three pages after a clear. The shown slot gets the cursor month, the nextIndex
     * slot gets the month after and the previousIndex slot gets the month before. The cursor moves
     * +1, -2 and +1, so it ends where it started.
     */
    static void reloadAfterClear(ChargeRecordActivity activity) {
        activity.chargeRecordManager.clearRecords();
        int current = activity.pageHelper.getIndex();
        // refresh runs before the day records are read, so they are read after the clear.
        activity.chargeRecordManager.refresh();
        ArrayList currentRecords = activity.chargeRecordManager.getDayRecords();
        ArrayList calRecords = new ArrayList(42);
        for (CalendarDay day : (ArrayList<CalendarDay>) currentRecords) {
            calRecords.add(day);
        }
        activity.calendarAdapters[current] = new CalendarAdapter(activity, calRecords);
        activity.updateSummary();

        activity.chargeRecordManager.showNextMonth();
        ArrayList nextRecords = activity.chargeRecordManager.getDayRecords();
        ArrayList nextCalRecords = new ArrayList(42);
        for (CalendarDay day : (ArrayList<CalendarDay>) nextRecords) {
            nextCalRecords.add(day);
        }
        int left = activity.pageHelper.nextIndex(current);
        activity.calendarAdapters[left] = new CalendarAdapter(activity, nextCalRecords);

        activity.chargeRecordManager.showPreviousMonth();
        activity.chargeRecordManager.showPreviousMonth();
        ArrayList prevRecords = activity.chargeRecordManager.getDayRecords();
        ArrayList prevCalRecords = new ArrayList(42);
        for (CalendarDay day : (ArrayList<CalendarDay>) prevRecords) {
            prevCalRecords.add(day);
        }
        int right = activity.pageHelper.previousIndex(current);
        activity.calendarAdapters[right] = new CalendarAdapter(activity, prevCalRecords);

        activity.chargeRecordManager.showNextMonth();

        // Views are bound by fixed slot number, so each view shows whatever adapter its slot now
        // holds, whichever view is on screen.
        activity.calendarViews[1].setAdapter(activity.calendarAdapters[1]);
        activity.calendarViews[2].setAdapter(activity.calendarAdapters[2]);
        activity.calendarViews[0].setAdapter(activity.calendarAdapters[0]);

        int year = activity.chargeRecordManager.getYear();
        int month = activity.chargeRecordManager.getMonth() + 1;
        activity.dateText.setText(year + "-" + month);

        int shown = activity.pageHelper.getIndex();
        activity.calendarAdapters[shown].notifyDataSetChanged();
        // ChargeRecordClearTask runs 500 ms later on this thread's looper.
        new Handler().postDelayed(new ChargeRecordClearTask(activity), 500L);
    }

    /**
     * Draws the page on screen into the left bitmap and the next slot's page into the right
     * bitmap, then starts the flip with the given slope.
     */
    public final void turnToNext(int slope) {
        calendarViews[currentIndex].draw(leftCanvas);
        int idx = pageHelper.getIndex();
        idx = pageHelper.nextIndex(idx);
        calendarViews[idx].draw(rightCanvas);
        pageWidget.setBitmaps(leftBitmap, rightBitmap);
        pageWidget.animateFlipLeft(slope);
    }

    /**
     * Same as turnToNext, but uses the previous slot's page and the opposite flip direction.
     */
    public final void turnToPrevious(int slope) {
        calendarViews[currentIndex].draw(leftCanvas);
        int idx = pageHelper.getIndex();
        idx = pageHelper.previousIndex( idx);
        calendarViews[idx].draw(rightCanvas);
        pageWidget.setBitmaps(leftBitmap, rightBitmap);
        pageWidget.animateFlipRight(slope);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_charge_record);

        pageWidget = (PageWidget) findViewById(R.id.page_widget);
        pageWidget.setSizeListener(sizeChangeListener);

        TextView title = (TextView) findViewById(R.id.custom_title_txt);
        title.setText(R.string.charge_record);
        fullText = (TextView) findViewById(R.id.charge_type_full_text);
        normalText = (TextView) findViewById(R.id.charge_type_normal_text);
        overText = (TextView) findViewById(R.id.charge_type_over_text);

        this.nextButton = ((Button) findViewById(R.id.next_button));
        this.nextButton.setOnClickListener(new ChargeRecordNextClickListener(this));
        this.preButton = ((Button) findViewById(R.id.pre_button));
        this.preButton.setOnClickListener(new ChargeRecordPreviousClickListener(this));

        this.dateText = ((TextView) findViewById(R.id.date_text));

        this.calendarViews = new CalendarView[3];
        calendarViews[1] = ((CalendarView) findViewById(R.id.cur_calendar_gridView));
        calendarViews[0] = ((CalendarView) findViewById(R.id.pre_calendar_gridView));
        calendarViews[2] = ((CalendarView) findViewById(R.id.next_calendar_gridView));

        // All three views get the same kind of item listener, so taps work whichever slot is on
        // screen.
        calendarViews[1].setOnItemClickListener(new ChargeRecordItemClickListener(this));
        calendarViews[0].setOnItemClickListener(new ChargeRecordItemClickListener(this));
        calendarViews[2].setOnItemClickListener(new ChargeRecordItemClickListener(this));

        tipsFlipper = (ViewFlipper) findViewById(R.id.tips_flipper);
        tipsFlipper.startFlipping();

        if (chargeRecordManager == null) {
            chargeRecordManager = new ChargeCalendar(getApplicationContext());
        }

        this.calendarAdapters = new CalendarAdapter[3];

        ArrayList currentRecords = chargeRecordManager.getDayRecords();
        // Each adapter gets its own list of day records, so later cursor moves cannot change the
        // list of a page already built.
        ArrayList calRecords = new ArrayList(42);
        for (CalendarDay day : (CalendarDay[]) currentRecords.toArray(new CalendarDay[currentRecords.size()])) {
            calRecords.add(day);
        }
        calendarAdapters[1] = new CalendarAdapter(this, calRecords);

        updateSummary();

        // The cursor moves +1 for the next month, -2 for the previous month and +1 back to the
        // current month.
        chargeRecordManager.showNextMonth();
        currentRecords = chargeRecordManager.getDayRecords();
        calRecords = new ArrayList(42);
        for (CalendarDay day : (CalendarDay[]) currentRecords.toArray(new CalendarDay[currentRecords.size()])) {
            calRecords.add(day);
        }
        calendarAdapters[2] = new CalendarAdapter(this, calRecords);

        chargeRecordManager.showPreviousMonth();
        chargeRecordManager.showPreviousMonth();
        currentRecords = chargeRecordManager.getDayRecords();
        calRecords = new ArrayList(42);
        for (CalendarDay day : (CalendarDay[]) currentRecords.toArray(new CalendarDay[currentRecords.size()])) {
            calRecords.add(day);
        }
        calendarAdapters[0] = new CalendarAdapter(this, calRecords);

        chargeRecordManager.showNextMonth();

        this.calendarViews[1].setAdapter(this.calendarAdapters[1]);
        calendarViews[2].setAdapter(calendarAdapters[2]);
        calendarViews[0].setAdapter(this.calendarAdapters[0]);

        int currentYear = chargeRecordManager.getYear();
        int currentMonth = chargeRecordManager.getMonth() + 1;

        this.dateText.setText(currentYear + "-" + currentMonth);

        this.gestureDetector = new GestureDetector(this, new ChargeRecordGestureListener(this));

        // pageHelper is created last, after every view and adapter slot has been filled.
        pageHelper = new IndexCycler(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Before API level 8 the framework calls only this one-argument form, so it forwards the
        // bundle stored by showChargeInfo. Case 1 reads from that bundle, so it must not be null
        // for dialog 1.
        return onCreateDialog(id, this.dialogBundle);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        switch (id) {
            case 1:
                // The text is read under the key chargeinfo; dialog 2 does not use the bundle, so
                // the bundle may be null there.
                String chargeinfo = bundle.getString("chargeinfo");
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
                builder.setTitle(R.string.charge_record);
                builder.setMessage(chargeinfo);
                builder.setPositiveButton(R.string.btn_ok, new ChargeRecordDialogDismissListener(this));
                dialog = builder.create();
                break;
            case 2:
                builder = new MyAlertDialog.Builder(this);
                builder.setTitle(R.string.clear_chargerecord);
                builder.setMessage(getString(R.string.clear_all_chargerecord));
                builder.setPositiveButton(R.string.btn_ok, new ChargeRecordClearDialogListener(this));
                builder.setNegativeButton(R.string.btn_cancel, new ChargeRecordDialogCloseListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, bundle);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater local = getMenuInflater();
        int resId = R.menu.chargerecord;
        local.inflate(resId, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The bitmaps are null if the page size was never reported. The record store is closed
        // before the activity is destroyed.
        if (leftBitmap != null && !leftBitmap.isRecycled())
            leftBitmap.recycle();
        if (rightBitmap != null && !rightBitmap.isRecycled())
            rightBitmap.recycle();
        if (chargeRecordManager != null) {
            chargeRecordManager.closeStore();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear:
                showDialog(2);
                return true;
            case R.id.menu_info:
                startActivity(new Intent(this, ChargerecordInfoActivity.class));
                return true;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Forwards the stored bundle, as onCreateDialog does, for platforms without the Bundle
        // form.
        onPrepareDialog(id, dialog, this.dialogBundle);
    }

    /**
     * Managed dialogs are created once and then reused, so the message is set again here each time
     * dialog 1 is shown with a new bundle.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        switch (id) {
            case 1:
                String chargeInfo = bundle.getString("chargeinfo");
                ((MyAlertDialog) dialog).setMessage(chargeInfo);
                break;
        }
    }

}
