/*
 * Builds a six-by-seven month grid for the month held by MonthDisplayHelper and summarises that
 * month's charge history from ChargeRecordDao. refresh clears and refills dayRecords and the three
 * state counters. The constructor runs refresh for the current month, and showNextMonth and
 * showPreviousMonth move the helper first and then run it. getDayRecords returns the same list
 * object that each refresh clears and refills, so a caller holding it sees the new month after a
 * change.
 */
package com.drarivik.kbatterydoctor.chargerecord;

import android.content.Context;
import android.util.MonthDisplayHelper;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecord;
import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public final class ChargeCalendar {

    /**
     * After refresh this always holds 42 cells in row-major order, one per grid position,
     * including the days that spill in from neighbouring months.
     */
    private ArrayList dayRecords;

    private static int rowCount = 6;
    private static int columnCount = 7;
    private static int capacity = rowCount * columnCount;

    private Calendar calendar;
    private Context context;
    private MonthDisplayHelper monthHelper;
    private ChargeRecordDao recordDao;

    // 状态为1的记录总条数
    private int countState1 = 0;

    // 状态为2的记录总条数
    private int countState2 = 0;

    // 状态为3的记录总条数
    private int countState3 = 0;

    public ChargeCalendar(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH));
        dayRecords = new ArrayList(capacity);
        recordDao = new ChargeRecordDao(context);
        refresh();

    }

    public ArrayList queryRecords(int year, int month, int day) {
        return recordDao.queryRecords(year, month, day);
    }

    public void refresh() {
        countState1 = 0;
        countState2 = 0;
        countState3 = 0;
        
        // 查询到当月的记录条数，同时也通过状态计算出当月的各种情况的充电次数
        dayRecords.clear();
        for (int row = 0; row < rowCount; ++row) {
            // These seven numbers include the adjacent months' days at the grid edges;
            // isWithinCurrentMonth below decides which cells belong to the shown month.
            int aryDays[] = monthHelper.getDigitsForRow(row);
            for (int col = 0; col < columnCount; ++col) {
                if (monthHelper.isWithinCurrentMonth(row, col)) {
                    // 查询某天的记录
                    int year = monthHelper.getYear();
                    // The helper's month is passed on unchanged, so stored _month values must use
                    // the same numbering as MonthDisplayHelper.
                    int month = monthHelper.getMonth();
                    int day = monthHelper.getDayAt(row, col);
                    int type = 0;
                    ArrayList records = recordDao.queryRecords(year, month,
                            day);
                    // A day's type is 0 when it has no records, otherwise the highest state among
                    // them; for example, states 1, 3 and 2 sort to 3, 2, 1 and give 3.
                    if (records.size() == 0) {
                        type = 0;
                    } else if (records.size() == 1) {
                        type = ((ChargeRecord)records.get(0)).getState();
                    } else {
                        // 按状态值降序排列，取状态值最大的一条
                        Collections.sort(records, new StateComparator(this));
                        type = ((ChargeRecord)records.get(0)).getState();
                    }
                    
                    dayRecords.add(new CalendarDay(aryDays[col], true, type));
                    // 统计出当月的各种情况的充电次数
                    switch (type) {
                        case 1:
                            countState1++;
                            break;
                        case 2:
                            countState2++;
                            break;
                        case 3:
                            countState3++;
                            break;
                    }
                } else {
                    // Cells from the previous or next month keep only their day number and trigger
                    // no database lookup.
                    dayRecords.add(new CalendarDay(aryDays[col]));
                }
            }
        }
    }

    // 月份增加
    public void showNextMonth() {
        // nextMonth rolls over into the next year after the last month; without refresh the grid
        // and counts would keep showing the old month.
        monthHelper.nextMonth();

        refresh();
    }

    // 月份减少
    public void showPreviousMonth() {
        monthHelper.previousMonth();

        refresh();
    }

    // 本月的日历信息
    public ArrayList getDayRecords() {
        return dayRecords;
    }

    // 获取当前的年份
    public int getYear() {
        return monthHelper.getYear();
    }

    // 获取当前的月份
    public int getMonth() {
        return monthHelper.getMonth();
    }

    // 状态为1的天数
    public int getCountState1() {
        return countState1;
    }

    // 状态为2的天数
    public int getCountState2() {
        return countState2;
    }

    // 状态为3的天数
    public int getCountState3() {
        return countState3;
    }

    // 清空所有记录
    public void clearRecords() {
        // Does not call refresh, so the grid and counters keep showing the deleted records until
        // refresh runs or the month changes.
        recordDao.clearRecords();
    }

    // 关闭数据库
    public void closeStore() {
        recordDao.close();
    }

}
