/*
 * Opens chargerecord.db at schema version 3 and creates a chargerecord table of per-charge rows
 * split into year, month and day columns, plus a dragrecord table keyed by _day. onUpgrade keeps
 * existing rows when the old version is 1, or when moving from 2 to 3, by adding the missing
 * pieces. Any other version pair drops both tables and rebuilds them empty through onCreate.
 */
package com.drarivik.kbatterydoctor.chargerecord.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ChargeDbHelper extends SQLiteOpenHelper {

	public ChargeDbHelper(Context context) {
		super(context, "chargerecord.db", null, 3);
	}

	/**
	 * 创建充电记录的数据表 按照月份区分 year month day 方便月份查询
	 */
	public void onCreate(SQLiteDatabase db) {
		String str = "create table if not exists %s (%s INTEGER primary key autoincrement,%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT )";
		String sql = String.format(str, "chargerecord", "_id", "_year",
				"_month", "_day", "_state", "_starttime", "_endtime",
				"_pluged", "_startlevel", "_fulltime");
		db.execSQL(sql);

		createDragTable(db);
	}

	// 升级数据库
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only a jump from 1 straight to 3 adds dragrecord here; a move from 1 to 2 gets the new
		// columns but no drag table.
		if (oldVersion == 1 && newVersion == 3) {
			createDragTable(db);
		}

		// 补充新增的列
		if (oldVersion == 1 || (oldVersion == 2 && newVersion == 3)) {
			String sql1 = "alter table chargerecord add column _pluged INTEGER";
			String sql2 = "alter table chargerecord add column _startlevel INTEGER";
			String sql3 = "alter table chargerecord add column _fulltime TEXT";

			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);
		} else {
			// 粗暴更新 直接删除更新
			db.execSQL("DROP TABLE IF EXISTS dragrecord");
			db.execSQL("DROP TABLE IF EXISTS chargerecord");

			onCreate(db);
		}
	}

	private static void createDragTable(SQLiteDatabase db) {
		// Because _day is the primary key, a day value can appear only once, which upsertDragTime
		// relies on when it replaces the row.
		String str = "create table if not exists %s (%s INTEGER primary key,%s INTEGER) ";
		String sql = String.format(str, "dragrecord", "_day", "_dragtime");
		db.execSQL(sql);
	}
}
