/*
 * Keeps the accounts used on this device in one SQLite table, through a single helper per process
 * built on the application context. Rows are only inserted, looked up or deleted by username.
 * Reads come newest first by the autoincrement id, so getUserInfoLast is simply the first entry of
 * getUserLoginInfo.
 */
package com.game.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.sdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的登录账号
 */
public class UserLoginInfodao extends SQLiteOpenHelper {
	private static final String TABLE = "userlogininfo";
	private static UserLoginInfodao instance;

	private UserLoginInfodao(Context context) {
		super(context, "userlogin.db", null, 1);
	}

	public static synchronized UserLoginInfodao getInstance(Context context) {
		if (instance == null) {
			// Built on the application context, so the lasting singleton holds no reference to the
			// activity that first asked for it.
			instance = new UserLoginInfodao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, usertype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts without looking for the name, so saving the same username twice leaves two rows;
	 * callers can use findUserLoginInfoByName or deleteUserLoginByName first.
	 */
	public void saveUserLoginInfo(String username, String password, String userType) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		values.put("usertype", userType);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * True when at least one row has that username; try-with-resources closes the cursor on every
	 * path.
	 */
	public boolean findUserLoginInfoByName(String username) {
		try (Cursor c = getReadableDatabase().query(TABLE, null, "username = ?", new String[] { username }, null,
				null, null)) {
			return c.moveToFirst();
		}
	}

	/**
	 * Removes every row with that username, duplicates included.
	 */
	public void deleteUserLoginByName(String username) {
		getWritableDatabase().delete(TABLE, "username = ?", new String[] { username });
	}

	/**
	 * 最后保存的账号，没有时为null
	 */
	public UserInfo getUserInfoLast() {
		List<UserInfo> users = getUserLoginInfo();
		// The list is ordered by _id DESC, so index 0 is the most recently inserted row; an empty
		// table gives null.
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * 所有账号，最后保存的在前
	 */
	public List<UserInfo> getUserLoginInfo() {
		List<UserInfo> users = new ArrayList<UserInfo>();
		// Column order here fixes the indexes 0, 1 and 2 read below.
		try (Cursor c = getReadableDatabase().query(TABLE, new String[] { "username", "password", "usertype" },
				null, null, null, null, "_id DESC")) {
			while (c.moveToNext()) {
				UserInfo user = new UserInfo();
				user.username = c.getString(0);
				user.password = c.getString(1);
				user.userType = c.getString(2);
				users.add(user);
			}
		}
		return users;
	}
}
