/*
 * Reads and writes the two ChargeDbHelper tables: per-charge rows in chargerecord, with times
 * stored as formatted text, and one drag-time row per day in dragrecord, keyed by a midnight
 * timestamp in milliseconds. insertRecord, updateEndTime, markRecordInterrupted, queryRecords and
 * clearRecords leave the database open. The other query methods close it in finally, and the next
 * call reopens it through the helper. The try/catch methods print failures and return a default
 * such as an empty list, 0, false or the current time instead of throwing.
 */
package com.drarivik.kbatterydoctor.chargerecord.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.kbatterydoctor.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ChargeRecordDao {

	private Context context; // 上下文

	private ChargeDbHelper dbHelper; // 数据库帮助

	public ChargeRecordDao(Context context) {
		this.context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dbHelper = new ChargeDbHelper(context);
	}

	/**
	 * The zero-padded text this pattern produces sorts in the same order as the times it stands
	 * for, which queryLastEndTime's ORDER BY _endtime depends on.
	 */
	SimpleDateFormat dateFormat;

	/**
	 * 插入一条充电记录
	 */
	public long insertRecord(int year, int month, int day, int state,
			Date startTime, Date endTime, int plugged, int startlevel) {
		// Returns the new row id, or -1 if SQLite reports an error.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (dateFormat == null)
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put("_year", year);
		values.put("_month", month);
		values.put("_day", day);
		values.put("_state", state);
		values.put("_starttime", dateFormat.format(startTime));
		values.put("_endtime", dateFormat.format(endTime));
		values.put("_pluged", plugged);
		values.put("_startlevel", startlevel);
		// _fulltime takes the end time at insert and is not touched by updateEndTime later.
		values.put("_fulltime", dateFormat.format(endTime));
		long rows = 0;
		try {
			// 5 即 CONFLICT_REPLACE
			rows = db.insertWithOnConflict("chargerecord", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (NoSuchMethodError e) {
			// 当低版本SQLiteDatabase没有insertWithOnConflict()
			rows = db.insert("chargerecord", null, values);
		}
		return rows;
	}

	/**
	 * Changes only _endtime; the result is true when a row with that id existed.
	 */
	public boolean updateEndTime(long recordId, Date endTime) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("_endtime", dateFormat.format(endTime));

		String where = "_id=" + recordId;
		int rows = db.update("chargerecord", values, where, null);
		return rows > 0;
	}

	/**
	 * Forces the row's state to 3, so that day's calendar cell shows 3 even if the day also has
	 * state 1 or 2 records.
	 */
	public boolean markRecordInterrupted(long recordId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("_state", 3);

		String where = "_id=" + recordId;
		int rows = db.update("chargerecord", values, where, null);
		return rows > 0;
	}

	/**
	 * Gives local midnight of this week's Monday: HOUR 0 with AM sets midnight, then whole days
	 * are subtracted. For example, Wednesday has DAY_OF_WEEK 4, becomes 2, and steps back two
	 * days; Sunday has 1 and steps back six days to the previous Monday.
	 */
	public static long getWeekStartMillis() {
		Calendar day = Calendar.getInstance();

		day.set(Calendar.HOUR, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.set(Calendar.AM_PM, Calendar.AM);

		int week = day.get(Calendar.DAY_OF_WEEK);

		Long oneday = 24L * 60 * 60 * 1000; // 一天
		if (week == 1) {
			week = 6; // 星期日
		} else {
			week -= 2; // 周一到周六对应 0～5
		}

		return day.getTimeInMillis() - (oneday * week);
	}

	/**
	 * This midnight value is the _day key that addTodayDragTime writes to dragrecord.
	 */
	public static long getTodayStartMillis() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.set(Calendar.AM_PM, Calendar.AM);
		return day.getTimeInMillis();
	}

	/**
	 * 查询某天的充电记录
	 */
	public ArrayList queryRecords(int year, int month, int day) {
		// Returns the newest rows first (by _id), and an empty list, never null, when the day has
		// none.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = "_year= ? AND _month= ? AND _day = ?";

		ArrayList array = new ArrayList();
		String selectionArgs[] = { String.valueOf(year), String.valueOf(month),
				String.valueOf(day), };
		Cursor cursor = db.query("chargerecord", null, where, selectionArgs,
				null, null, "_id DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChargeRecord record = new ChargeRecord();
				record.loadFromCursor(cursor);
				array.add(record);
			}
			cursor.close();
		}
		return array;
	}

	/**
	 * 清空充电记录表
	 */
	public void clearRecords() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes only charge rows; dragrecord keeps its data.
		db.delete("chargerecord", null, null);
	}

	/**
	 * Stores nDragTime as today's value, replacing any earlier value for today rather than adding
	 * to it.
	 */
	public long addTodayDragTime(long nDragTime) {
		long nRet = 0;
		long dwTodayTime = getTodayStartMillis();
		Log.i("insertTodayDragTime", "TodayTime: " + dwTodayTime
				+ " - nDragTime: " + nDragTime);
		nRet = upsertDragTime(dwTodayTime, nDragTime);
		return nRet;
	}

	public ArrayList queryDragRecords(long dwFromTime, long dwToTime) {

		ArrayList arrRes = new ArrayList();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			// The range is half-open: a row whose _day equals dwToTime is excluded.
			String where = "_day >= ? and _day < ?";
			String selectionArgs[] = { String.valueOf(dwFromTime),
					String.valueOf(dwToTime), };

			cursor = db.query("dragrecord", null, where, selectionArgs, null,
					null, null);

			if (cursor != null && cursor.moveToFirst()) {
				DragRecord record = null;
				do {
					record = new DragRecord();
					record.loadFromCursor(cursor);
					arrRes.add(record);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return arrRes;
	}

	public ArrayList queryAllDragRecords() {

		ArrayList arrRes = new ArrayList();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query("dragrecord", null, null, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				DragRecord record = null;
				do {
					record = new DragRecord();
					record.loadFromCursor(cursor);
					arrRes.add(record);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return arrRes;
	}

	/**
	 * Needs an exact match, so dayTime must be the same midnight value that was stored; returns 0
	 * when there is no row or on error.
	 */
	public long queryDragTime(long dayTime) {

		long dwResDragTime = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			String where = "_day = ?";
			String selectionArgs[] = { String.valueOf(dayTime), };

			cursor = db.query("dragrecord", null, where, selectionArgs, null,
					null, null);

			if (cursor != null && cursor.moveToFirst()) {
				dwResDragTime = cursor.getLong(cursor
						.getColumnIndex("_dragtime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return dwResDragTime;
	}

	public long sumDragTime(long dwFromTime, long dwToTime) {

		long dwResSumTime = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			// For example, rows with _day 100, 200 and 300 and the range 100 to 300 sum the first
			// two rows only.
			String where = "_day >= ? and _day < ?";
			String selectionArgs[] = { String.valueOf(dwFromTime),
					String.valueOf(dwToTime) };

			cursor = db.query("dragrecord", null, where, selectionArgs, null,
					null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					dwResSumTime += cursor.getLong(cursor
							.getColumnIndex("_dragtime"));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return dwResSumTime;
	}

	/**
	 * Checks whether the day already has a row: if not it inserts, otherwise replace deletes and
	 * rewrites the row because _day is the primary key. Returns the row id, -1 on an SQLite error,
	 * or 0 if an exception escapes.
	 */
	private long upsertDragTime(long nDay, long nDragTime) {

		long nRet = 0;

		ContentValues values = new ContentValues();
		values.put("_day", nDay);
		values.put("_dragtime", nDragTime);

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();

			String where = "_day = ?";
			String selectionArgs[] = { String.valueOf(nDay), };

			boolean bInsert = true;
			try {
				Cursor cursor = db.query("dragrecord", null, where,
						selectionArgs, null, null, null);
				if (null != cursor) {
					bInsert = cursor.getCount() > 0 ? false : true;
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bInsert) {
				nRet = db.insert("dragrecord", null, values);
			} else {
				nRet = db.replace("dragrecord", null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}

		return nRet;
	}

	public ArrayList queryTopRecords() {
		ArrayList arrRes = new ArrayList();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			String where = "_state = ? ";
			String selectionArgs[] = { String.valueOf(2), };
			// LIMIT is placed inside the ORDER BY text, giving at most four state-2 rows with the
			// lowest starting level.
			String strOrderBy = "_startlevel ASC LIMIT 4";

			cursor = db.query("chargerecord", null, where, selectionArgs, null,
					null, strOrderBy);

			if (cursor != null && cursor.moveToFirst()) {
				ChargeRecord record = null;

				do {
					record = new ChargeRecord();
					// Only the start-related columns are loaded, so these records have no state,
					// date or end time.
					record.loadStartSnapshot(cursor);
					arrRes.add(record);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return arrRes;
	}

	// 是否存在近期状态为 2 的记录
	public boolean hasRecentCompletedRecord() {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			// _starttime is compared as text against the two DateUtils strings, covering the 30
			// days up to now.
			String where = "_state = ? and _starttime between ? and ?";
			Date dateNow = new Date();
			Date date30 = DateUtils.subtract30Days(dateNow);
			String today = DateUtils.formatDateTime(dateNow);
			String last30days = DateUtils.formatDateTime(date30);
			String selectionArgs[] = {
					String.valueOf(2), last30days,
					today };

			cursor = db.query("chargerecord", null, where, selectionArgs, null,
					null, null);

			if (null != cursor && cursor.getCount() > 0) {
				cursor.close();
				return true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return false;
	}

	// 取结束时间最晚的一条记录的结束时间
	// 都没有时候以当前时间为准
	public String queryLastEndTime() {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();
			
			Date dateNow = new Date();
			Date date30 = DateUtils.subtract30Days(dateNow);
			String today = DateUtils.formatDateTime(dateNow);
			String last30days = DateUtils.formatDateTime(date30);
			
			// Sorts by _endtime as text, so the last row holds the latest end time; the value is
			// read before finally closes the cursor.
			cursor = db.query("chargerecord", null, null, null, null, null,
					"_endtime");

			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToLast();
				return cursor.getString(cursor
						.getColumnIndex("_endtime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			String currentTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
			return currentTime;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		// Reached when the table is empty; the error path above returns the current time in the
		// same layout.
		String currentTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
		return currentTime;
	}

	public void close() {
		dbHelper.close();
	}
}
