/*
 * Holds one dragrecord row, its _day key and _dragtime value, copied by loadFromCursor from the
 * cursor's current row.
 */
package com.drarivik.kbatterydoctor.chargerecord.db;

import android.database.Cursor;

public final class DragRecord {

	public DragRecord() {
	}

	public final void loadFromCursor(Cursor cursor) {

		this.day = cursor.getLong(cursor.getColumnIndex("_day"));
		this.dragTime = cursor.getLong(cursor.getColumnIndex("_dragtime"));
	}

	public long day;
	public long dragTime;
}
