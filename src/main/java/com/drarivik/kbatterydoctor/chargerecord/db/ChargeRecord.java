/*
 * Holds one chargerecord row, filled from the current cursor row. loadFromCursor reads all ten
 * columns, while loadStartSnapshot reads only start time, plug type, start level and full time,
 * leaving id, date and state at 0 and endTime null. ChargeCalendar uses the state, and
 * queryTopRecords builds the partial form.
 */
package com.drarivik.kbatterydoctor.chargerecord.db;

import android.database.Cursor;

public final class ChargeRecord {

    /**
     * State 3 is written by markRecordInterrupted; ChargeCalendar ranks a day by the highest state
     * among its records.
     */
    public final int getState() {
        return state;
    }

    public final void loadFromCursor(Cursor cursor) {

        recordId = cursor.getInt(cursor.getColumnIndex("_id"));
        year = cursor.getInt(cursor.getColumnIndex("_year"));
        month = cursor.getInt(cursor.getColumnIndex("_month"));
        day = cursor.getInt(cursor.getColumnIndex("_day"));
        state = cursor.getInt(cursor.getColumnIndex("_state"));
        startTime = cursor.getString(cursor.getColumnIndex("_starttime"));
        endTime = cursor.getString(cursor.getColumnIndex("_endtime"));
        plugged = cursor.getInt(cursor.getColumnIndex("_pluged"));
        startLevel = cursor.getInt(cursor.getColumnIndex("_startlevel"));
        fullTime = cursor.getString(cursor.getColumnIndex("_fulltime"));
    }

    public final String getStartTime() {
        return startTime;
    }

    /**
     * Used by queryTopRecords; getState and getEndTime return 0 and null on records filled this
     * way unless loadFromCursor was called too.
     */
    public final void loadStartSnapshot(Cursor cursor) {
        startTime = cursor.getString(cursor.getColumnIndex("_starttime"));
        plugged = cursor.getInt(cursor.getColumnIndex("_pluged"));
        startLevel = cursor.getInt(cursor.getColumnIndex("_startlevel"));
        fullTime = cursor.getString(cursor.getColumnIndex("_fulltime"));

    }

    public final String getEndTime() {
        return endTime;
    }

    public final int getStartLevel() {
        return startLevel;
    }

    public final String getFullTime() {
        return fullTime;
    }

    private long recordId; // 充电记录的唯一ID
    private int year; // 查询天的年份
    private int month; // 查询天的月份
    private int day; // 当月中的某天
    private int state; // 状态码
    private String startTime; // 开始充电时间
    private String endTime; // 结束充电时间
    private int plugged; // 充电类型
    private int startLevel; // 开始的剩余电量
    private String fullTime; // 充满时间，插入时取结束时间
}
