package com.normezo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The SDK's SQLite database ("normezo.db"), with the tables of DbConstants.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

	static DatabaseHelper instance;

	DatabaseHelper(Context context) {
		super(context, "normezo.db", null, 1);
	}

	static DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : DbConstants.CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// one version so far
	}

	SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	void execute(SQLiteStatement stm) {
		stm.execute();
	}

	long executeInsert(SQLiteStatement stm) {
		return stm.executeInsert();
	}

	/**
	 * True when exactly the expected number of rows changed.
	 */
	boolean executeUpdate(SQLiteStatement stm, int expectedRows) {
		return executeUpdateDelete(stm, expectedRows);
	}

	boolean executeUpdateDelete(SQLiteStatement stm, int expectedRows) {
		return stm.executeUpdateDelete() == expectedRows;
	}

	void closeStatement(SQLiteStatement stm) {
		if (stm != null) {
			stm.close();
		}
	}

	static void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	static String getString(Cursor c, int column) {
		return c.getString(column);
	}

	static long getLong(Cursor c, int column) {
		return c.getLong(column);
	}

	static int getInt(Cursor c, int column) {
		return c.getInt(column);
	}

	static byte getByte(Cursor c, int column) {
		return (byte) c.getInt(column);
	}
}
