/*
 * Keeps one helper per process in a singleton. The helper creates the table on first open, and a
 * version change drops it, so every saved account is lost. Reads run raw SQL and always close
 * their cursors. Writes go through delete and insert. saveUserLoginInfo adds a new row on every
 * call and checks nothing.
 */
package com.valnonor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.ArrayList;

/**
 * Remembered accounts (username and password) in a local SQLite table, newest first. Each name is
 * meant to keep one row: callers delete by name before saving.
 */
public class UserLoginInfoDao {
	private static final String DB_NAME = "valnonor_user.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "user_login_info";

	private static UserLoginInfoDao instance;

	private final Context appContext;
	private final DbHelper helper;

	private UserLoginInfoDao(Context appContext) {
		this.appContext = appContext;
		this.helper = new DbHelper(appContext);
	}

	/** One instance per application context. */
	public static synchronized UserLoginInfoDao getInstance(Context context) {
		// Falls back to the given context when it reports no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different application context replaces the singleton and its helper instead of reusing
		// the old one.
		if (instance == null || instance.appContext != app) {
			instance = new UserLoginInfoDao(app);
		}
		return instance;
	}

	/** All remembered accounts, newest first; the list may be changed by the caller. */
	public ArrayList<ValnonorUserInfo> getUserLoginInfo() {
		ArrayList<ValnonorUserInfo> list = new ArrayList<ValnonorUserInfo>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT username, password FROM " + TABLE + " ORDER BY _id DESC", null);
		try {
			while (cursor.moveToNext()) {
				ValnonorUserInfo info = new ValnonorUserInfo();
				info.username = cursor.getString(0);
				info.password = cursor.getString(1);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public boolean findUserLoginInfoByName(String username) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT 1 FROM " + TABLE + " WHERE username = ?", new String[]{String.valueOf(username)});
		try {
			// This is true when at least one row has the name.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void deleteUserLoginByName(String username) {
		// Removes every row with that name, so any duplicates go in one call.
		helper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{String.valueOf(username)});
	}

	public void saveUserLoginInfo(String username, String password) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		// A null username violates the NOT NULL column, so no row is added.
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL, password TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade keeps no data: the table is dropped and rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
