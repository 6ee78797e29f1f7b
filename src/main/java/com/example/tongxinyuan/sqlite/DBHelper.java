/*
 * Creates every table of one database file on first open, with all columns TEXT except the
 * download table, and rebuilds them from scratch when the version rises. DBConst's column lists
 * drive the chat and info tables, and since onCreate runs only for a new file, changing a list
 * alters the schema of new files only.
 */
package com.example.tongxinyuan.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one account's database file and creates the tables DBManager and DBConst use.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which drops every table and its data.
	 */
	private static final int VERSION = 1;

	public DBHelper(Context context, String dbName) {
		super(context, dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both chat tables have the same columns in the same order: DBManager combines them
		// with "select * ... union select * ...". Every column is TEXT, so comparisons such as
		// TYPE <> -1 or isdelete = 1 compare as text.
		db.execSQL(textTable(DBConst.CHAT, DBConst.CHAT_COLUMNS, true));
		db.execSQL(textTable(DBConst.TEMPORARY_CHAT, DBConst.CHAT_COLUMNS, true));
		db.execSQL(textTable(DBConst.INFOMATION, DBConst.INFOMATION_COLUMNS, true));
		db.execSQL(textTable(DBConst.CHILD, new String[] { "SNAME", "SNUMBER",
				"CHILDORGNAME", "CHILDORG", "CUID", "desc1" }, false));
		db.execSQL(textTable(DBConst.GRADE, new String[] { "ORG_ID", "ORG_NAME",
				"TYPE", "desc1" }, false));
		// download_info has typed columns and no _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBConst.DOWNLOAD_INFO
				+ " (end_pos INTEGER, compelete_size INTEGER, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String[] tables = { DBConst.CHAT, DBConst.TEMPORARY_CHAT,
				DBConst.INFOMATION, DBConst.CHILD, DBConst.GRADE,
				DBConst.DOWNLOAD_INFO };
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/**
	 * With withId false and columns SNAME and SNUMBER, table CHILD gives "CREATE TABLE IF NOT
	 * EXISTS CHILD (SNAME TEXT, SNUMBER TEXT)".
	 */
	private static String textTable(String table, String[] columns, boolean withId) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(table).append(" (");
		if (withId) {
			sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		}
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns[i]).append(" TEXT");
		}
		return sql.append(")").toString();
	}
}
