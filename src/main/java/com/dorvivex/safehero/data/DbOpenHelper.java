/*
 * Creates the local SQLite database with one message table through a single shared helper got from
 * getInstance. Raising DATABASE_VERSION runs onUpgrade, which drops the table and recreates it, so
 * every stored message is deleted on upgrade.
 */
package com.dorvivex.safehero.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivex.safehero.Constants;

/**
 * 本地数据库（Constants.DATABASE_NAME），全局唯一实例。
 * message表保存手表聊天消息，列与MessageDao的读写一致，msgid即insert返回的行号。
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String MESSAGE_TABLE_CREATE = "CREATE TABLE message ("
			+ "msgid INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "watchid TEXT, "
			+ "f TEXT, "
			+ "userid TEXT, "
			+ "iconUrl TEXT, "
			+ "msg TEXT, "
			+ "localUrl TEXT, "
			+ "remoteUrl TEXT, "
			+ "fileName TEXT, "
			+ "msgTime INTEGER, "
			+ "direct INTEGER, "
			+ "length INTEGER, "
			+ "status INTEGER, "
			+ "unread INTEGER, "
			+ "isAcked INTEGER)";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, Constants.DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized makes concurrent first calls create only one helper.
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the long-lived singleton does not hold on to the
			// Activity passed in.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS message");
		onCreate(db);
	}
}
