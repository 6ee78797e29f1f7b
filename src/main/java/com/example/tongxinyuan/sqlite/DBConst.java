/*
 * Holds the table names and the column lists that DBHelper builds its tables from and that the
 * insert helpers bind to, so a column's position in a list must match the order of the helper's
 * arguments. Inserts build a ContentValues by index and go through DBManager's instance for the
 * table; updates match on MESSAGEID; the delete opens the account's database file itself.
 */
package com.example.tongxinyuan.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.bean.ChatEy;

/**
 * Table names, column lists and the small write helpers of the local store.
 */
public class DBConst {

	/** Chat messages and group records. */
	public static final String CHAT = "T_CHAT";
	/** Same columns as CHAT; DBManager reads it together with CHAT. */
	public static final String TEMPORARY_CHAT = "Temporary_CHAT";
	/** Info-center notices, one row per received notice. */
	public static final String INFOMATION = "INFOMATION";
	/** The parent's children. */
	public static final String CHILD = "CHILD";
	/** The org tree: schools, grades and classes. */
	public static final String GRADE = "GRADE";
	/** Download resume bookkeeping. */
	public static final String DOWNLOAD_INFO = "download_info";

	/** The CHAT columns after _id, in the order DBManager.intsertChat binds them. */
	static final String[] CHAT_COLUMNS = { "desc1", "desc2", "desc3", "desc4",
			"desc5", "desc6", "desc7", "desc8", "desc9", "desc10", "NIKENAME",
			"ISDELETE", "USER", "NAME", "INFO", "TIME", "ID", "TYPE", "USERID",
			"MESSAGEID", "MICTIME" };

	/**
	 * The INFOMATION columns, in the order of insertInformation's arguments. The code fixes
	 * positions 2 (createTime), 4 (createUserName), 20 (infoTitle), 21 (infoType),
	 * 25 (releaseTime), 26 (tenantId), 27 (the account) and 28 (isdelete); DBManager reads
	 * infoType, releaseTime, createUserName, infoTitle and isdelete. The other names follow the
	 * alphabetical order of the known ones and are only ever written as "".
	 */
	static final String[] INFOMATION_COLUMNS = { "clickNum", "createTime",
			"createUser", "createUserName", "cuid", "desc1", "desc2", "desc3",
			"desc4", "desc5", "desc6", "desc7", "desc8", "desc9", "desc10",
			"fileList", "imgPath", "infoContent", "infoId", "infoTitle",
			"infoType", "isTop", "orgIds", "readNum", "releaseTime", "tenantId",
			"userId", "isdelete" };

	/**
	 * Only static members; the private constructor keeps the class from being instantiated.
	 */
	private DBConst() {
	}

	/**
	 * Writes a group record (TYPE "-1") into CHAT from the room list read at login: ISDELETE "1"
	 * so the chat tab lists it, desc4 the member JIDs (comma-joined), desc6 the creator's JID;
	 * every other column is "".
	 */
	public static void setListChat14(Context context, String user, String name,
			String info, String id, String type, String userId,
			String messageId, String desc4, String desc6) {
		// The 21 positional arguments map as desc4 and desc6 from the caller, nikeName "",
		// ISDELETE "1", then USER, NAME, INFO, TIME "", ID, TYPE, USERID, MESSAGEID and MICTIME
		// "".
		setListChat17(context, "", "", "", desc4, "", desc6, "", "", "", "",
				"", "1", user, name, info, "", id, type, userId, messageId, "");
	}

	/** Inserts one CHAT row; the arguments are its 21 columns in CHAT_COLUMNS order. */
	public static void setListChat17(Context context, String desc1, String desc2,
			String desc3, String desc4, String desc5, String desc6, String desc7,
			String desc8, String desc9, String desc10, String nikeName,
			String isDelete, String user, String name, String info, String time,
			String id, String type, String userId, String messageId,
			String micTime) {
		// The array order has to stay equal to CHAT_COLUMNS, since toValues pairs them by index:
		// moving one name here would write its value into another column.
		String[] values = { desc1, desc2, desc3, desc4, desc5, desc6, desc7,
				desc8, desc9, desc10, nikeName, isDelete, user, name, info, time,
				id, type, userId, messageId, micTime };
		DBManager.getDbInstance(context, CHAT).insert(
				toValues(CHAT_COLUMNS, values), CHAT);
	}

	/**
	 * Inserts one info-center notice; the arguments are its 28 columns in INFOMATION_COLUMNS
	 * order (isdelete "1" shows it, "0" hides it).
	 */
	public static void insertInformation(Context context, String clickNum,
			String createTime, String createUser, String createUserName,
			String cuid, String desc1, String desc2, String desc3, String desc4,
			String desc5, String desc6, String desc7, String desc8,
			String desc9, String desc10, String fileList, String imgPath,
			String infoContent, String infoId, String infoTitle,
			String infoType, String isTop, String orgIds, String readNum,
			String releaseTime, String tenantId, String userId,
			String isdelete) {
		// Same rule as in setListChat17: 28 values paired with INFOMATION_COLUMNS by position,
		// isdelete last.
		String[] values = { clickNum, createTime, createUser, createUserName,
				cuid, desc1, desc2, desc3, desc4, desc5, desc6, desc7, desc8,
				desc9, desc10, fileList, imgPath, infoContent, infoId,
				infoTitle, infoType, isTop, orgIds, readNum, releaseTime,
				tenantId, userId, isdelete };
		DBManager.getDbInstance(context, INFOMATION).insert(
				toValues(INFOMATION_COLUMNS, values), INFOMATION);
	}

	/** Deletes the CHAT row with this _id (one chat message). */
	public static void deleteMessage(Context context, String _id) {
		if (_id == null) {
			return;
		}
		// DBManager has no public bound delete, so this opens the same account file itself and
		// holds the DBManager lock while it does.
		DBManager manager = DBManager.getDbInstance(context, CHAT);
		synchronized (manager) {
			SQLiteDatabase db = null;
			try {
				// The file name is the saved mAccounts value plus "_umi", so each account has its
				// own database; this handle is closed in finally.
				db = new DBHelper(context, PrefsUtils.readPrefs(context,
						"mAccounts") + "_umi").getWritableDatabase();
				// The id goes in as a bound argument, never pasted into the SQL text.
				db.delete(CHAT, "_id = ?", new String[] { _id });
			} catch (Exception e) {
				// A failed open or delete is printed and swallowed; the caller gets no signal.
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Marks the message (matched by MESSAGEID) as sent: desc1 "1" (sent), desc2 "0" (no longer
	 * waiting to be sent). desc7 is left to the delivery receipt. The account needs no filter:
	 * the database file is the account's own.
	 */
	public static void changeStatusSending(Context context, ChatEy chatEy,
			String mAccounts, String table) {
		ContentValues values = new ContentValues();
		values.put("desc1", "1");
		values.put("desc2", "0");
		updateByMessageId(context, chatEy, values, table);
	}

	/**
	 * Marks the message (matched by MESSAGEID) as failed: desc1, desc2 and desc7 "0", so the
	 * chat row offers a resend.
	 */
	public static void changeFailStatusSending(Context context, ChatEy chatEy,
			String mAccounts, String table) {
		ContentValues values = new ContentValues();
		values.put("desc1", "0");
		values.put("desc2", "0");
		values.put("desc7", "0");
		updateByMessageId(context, chatEy, values, table);
	}

	private static void updateByMessageId(Context context, ChatEy chatEy,
			ContentValues values, String table) {
		// With no message or no MESSAGEID there is nothing to match, so no row changes.
		if (chatEy == null || chatEy.getMessageId() == null) {
			return;
		}
		// Every row of the named table with this MESSAGEID is updated.
		DBManager.getDbInstance(context, table).update(values,
				"MESSAGEID = ?", new String[] { chatEy.getMessageId() }, table);
	}

	/**
	 * Pairs columns[i] with values[i]; values must be at least as long as columns, and a null
	 * value is stored as "" so these helpers never leave a column NULL.
	 */
	private static ContentValues toValues(String[] columns, String[] values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i] == null ? "" : values[i]);
		}
		return contentValues;
	}
}
