/*
 * Wraps one SQLite database per stored account behind a process-wide singleton that chat,
 * download, information, class and child code calls into. Each data method gets a fresh handle
 * from getConnection, which closes whatever handle the shared static field holds and opens a new
 * one. The database name is the "mAccounts" preference plus "_umi", so it follows the account
 * stored at the moment of each call. Most methods are synchronized on the single instance; several
 * read methods close only their cursor and leave the handle in the field until the next call
 * closes it. Methods that query without naming a table use mTableName, the name last passed to
 * getDbInstance, so callers fetch the instance with the right table name just before such calls.
 */
package com.example.tongxinyuan.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.example.tongxinyuan.entry.ChatPictureBean;
import com.example.tongxinyuan.entry.ChildEntry;
import com.example.tongxinyuan.entry.ClassEntry;
import com.example.tongxinyuan.entry.ReciveMessage;
import com.example.tongxinyuan.util.LogUtils;
import com.example.tongxinyuan.util.PrefsUtils;
import com.minovan.txy.bean.ChatEy;
import com.minovan.txy.bean.ClassBean;
import com.minovan.txy.bean.DownloadInfo;
import com.minovan.txy.bean.HostoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
public class DBManager {
	/**
	 * The singleton, created on the first getDbInstance call and then reused, so it keeps the
	 * Context from that first call.
	 */
	private static DBManager dbManager = null;
	/**
	 * Used both to read the account preference and to build DBHelper; it lives as long as the
	 * singleton.
	 */
	private Context context;
	/**
	 * Static and overwritten on every getDbInstance call, including calls that find an existing
	 * instance; every db.query(mTableName, ...) below reads whichever value was set most recently.
	 */
	private static String mTableName;
	/**
	 * Shared by getConnection and getOfflineConnection. Each of them closes the handle stored here
	 * before opening a new one, so a handle returned by an earlier call is closed as soon as any
	 * later call opens another.
	 */
	static SQLiteDatabase sqliteDatabase = null;

	/**
	 * Only the context is kept on the instance; the table name is tracked through the static
	 * mTableName that getDbInstance sets.
	 */
	private DBManager(Context ctx, String tableName) {
		this.context = ctx;
	}

	/**
	 * Builds the database name from the stored account, e.g. account "abc" gives "abc_umi", so
	 * switching the stored account switches databases on the next call. Any exception is
	 * swallowed, and the field then keeps its previous value, which may be the handle just closed
	 * or null.
	 */
	private synchronized SQLiteDatabase getConnection() {
		String mAccounts = PrefsUtils.readPrefs(context, "mAccounts") + "_umi";
		try {
			// Closing first keeps only one handle stored in the field; this is also what closes a
			// handle an earlier caller may still hold.
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
			//获取数据库的连接
			sqliteDatabase = new DBHelper(context, mAccounts)
					.getReadableDatabase();
		} catch (Exception e) {

		}
		return sqliteDatabase;

	}

	/**
	 * Static twin of getConnection that takes the Context as an argument, so the static batch path
	 * can open the same per-account database without an instance. It locks the class, not the
	 * instance.
	 */
	private static synchronized SQLiteDatabase getOfflineConnection(Context cc) {
		String mAccounts = PrefsUtils.readPrefs(cc, "mAccounts") + "_umi";
		try {
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				sqliteDatabase.close();
			}
			// For a normal database getReadableDatabase returns a writable handle, which the batch
			// insert relies on.
			sqliteDatabase = new DBHelper(cc, mAccounts).getReadableDatabase();
		} catch (Exception e) {

		}
		return sqliteDatabase;

	}

	/** 获取数据库管理类DbManager的单例模式 */
	public static synchronized DBManager getDbInstance(Context context,
			String tableName) {
		// Set before the null check, so even a call that reuses the existing instance changes
		// which table the mTableName-based queries read.
		mTableName = tableName;
		// Lazy creation under the class lock; a later call with another Context still returns the
		// instance holding the first Context.
		if (dbManager == null) {
			dbManager = new DBManager(context, tableName);
		}
		return dbManager;
	}

	/** 写入一个表中一条数据 */
	public synchronized void insert(ContentValues contentValues, String tableName) {
		// Opens a fresh handle, writes one row, and closes the handle in finally, so the shared
		// field is left holding a closed handle until the next call.
		SQLiteDatabase db = getConnection();
		try {
			// The insert's row id, or -1 when the insert fails, is not returned to the caller;
			// exceptions are swallowed without a trace.
			db.insert(tableName, null, contentValues);
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** 按条件更新表中数据 */
	public synchronized void update(ContentValues contentValues, String whereClause,
			String[] whereArgs, String tableName) {
		// whereArgs fill the '?' placeholders of whereClause in order; the number of changed rows
		// is not returned.
		SQLiteDatabase db = getConnection();
		try {
			db.update(tableName, contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** 执行删除语句 */
	public synchronized void delete(String sql) {
		// Runs whatever single statement it is given, not only deletes; failures are printed and
		// otherwise ignored.
		SQLiteDatabase database = getConnection();
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/** 执行带参数的删除语句 */
	private synchronized void delete(String sql, Object[] bindArgs) {
		// Bound variant used by the group delete methods below; bindArgs fill the '?' placeholders
		// in order, so the ID never has to be quoted into the SQL text.
		SQLiteDatabase database = getConnection();
		try {
			database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Same behaviour as execSQL(String): any single statement is run on a fresh handle that is
	 * then closed.
	 */
	public synchronized void insert(String sql)
	{
		SQLiteDatabase database=getConnection();
		try{
			database.execSQL(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(database!=null)
				database.close();
		}
	}

	/** 聊天信息批量写入数据库 */
	public static void intsertChat(Context cc, List<ChatEy> chatEys) {
		// The batch holds the instance's lock, as every instance method does, so that no other call
		// closes the shared handle while it writes. The class lock is only taken inside it.
		synchronized (instance(cc)) {
			// The batch opens its own handle through getOfflineConnection, which closes whatever
			// handle an earlier instance call left in the shared field. An empty list still opens
			// a handle and commits an empty transaction.
			insertChatBatch(cc, chatEys);
		}
	}

	/** getDbInstance with the table name as it stands, read under the same class lock. */
	private static synchronized DBManager instance(Context cc) {
		// If no instance exists yet, this call creates it with cc as its Context.
		return getDbInstance(cc, mTableName);
	}

	/**
	 * The column list, the 21 placeholders and the 21 bind indexes below all follow one order;
	 * adding or moving a column means changing all three together.
	 */
	private static synchronized void insertChatBatch(Context cc,
			List<ChatEy> chatEys) {
		String sql = "insert into T_CHAT(desc1,desc2,desc3,desc4,desc5,desc6,"
				+ "desc7,desc8,desc9,desc10, NIKENAME, ISDELETE, USER, NAME, INFO, TIME, ID , TYPE, USERID, MESSAGEID, MICTIME)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// The handle comes from the shared field, so it is closed in finally like every other
		// handle here.
		SQLiteDatabase db = getOfflineConnection(cc);
		// Compiled once and reused for every row; each row's bindString calls replace the previous
		// row's values before executeInsert runs.
		SQLiteStatement stat = db.compileStatement(sql);
		// One transaction for the whole list, so the rows are committed together rather than each
		// row being committed on its own.
		db.beginTransaction();
		// 循环添加数据
		// A row that cannot be bound (a null field) ends the batch uncommitted; the transaction,
		// the statement and the database are released in every case.
		try {
			for (ChatEy line : chatEys) {
				stat.bindString(1, line.getDesc1());
				stat.bindString(2, line.getDesc2());
				stat.bindString(3, line.getDesc3());
				stat.bindString(4, line.getDesc4());
				stat.bindString(5, line.getDesc5());
				stat.bindString(6, line.getDesc6());
				stat.bindString(7, line.getDesc7());
				stat.bindString(8, line.getDesc8());
				stat.bindString(9, line.getDesc9());
				stat.bindString(10, line.getDesc10());

				stat.bindString(11, line.getNikeName());
				stat.bindString(12, line.getDelete());
				stat.bindString(13, line.getUser());
				stat.bindString(14, line.getName());
				stat.bindString(15, line.getInfo());
				stat.bindString(16, line.getTime());
				stat.bindString(17, line.getId());
				stat.bindString(18, line.getType());
				stat.bindString(19, line.getUserId());
				stat.bindString(20, line.getMessageId());
				stat.bindString(21, line.getMicTime());

				// executeInsert returns the new row id, or -1 if the row was not inserted; the id
				// is only logged with the row's INFO.
				long rowid = stat.executeInsert();
				LogUtils.i("TAG", rowid + "离线数据插入：" + line.getInfo());
			}

			// Marked successful only after every row is inserted; if any row throws first,
			// endTransaction rolls back all rows of the batch.
			db.setTransactionSuccessful();
		} finally {
			// The transaction is ended before the statement and the database are closed, since
			// ending a transaction needs the database still open.
			db.endTransaction();
			stat.close();
			db.close();
		}
	}
	
	/** 执行SQL */
	public synchronized void execSQL(String sql) {
		// Generic single-statement runner on a fresh handle; errors are printed, not rethrown, so
		// the caller cannot tell whether the statement ran.
		SQLiteDatabase db = getConnection();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** 保存下载信息 */
	public synchronized void saveInfos(DownloadInfo info) {
		// The bind values follow the column order end_pos, compelete_size, url. Nothing checks for
		// an existing row with the same url first, so whether a second save adds a duplicate
		// depends on the table's schema.
		SQLiteDatabase database = getConnection();
		try {
			String sql = "insert into download_info( end_pos,compelete_size,url) values (?,?,?)";
			Object[] bindArgs = { info.getEndPos(), info.getCompeleteSize(), info.getUrl() };
			database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/** 根据URL查询下载信息 */
	public synchronized DownloadInfo getInfos(String url) {
		// Reads only the first row for the url and builds the DownloadInfo from the three columns
		// in select order. It returns null when there is no row or the query fails; the return
		// inside try still runs the finally block.
		SQLiteDatabase database = getConnection();
		Cursor cursor = null;
		try {
			String sql = "select end_pos,compelete_size,url from download_info where url=?";
			cursor = database.rawQuery(sql, new String[] { url });
			if (cursor.moveToNext()) {
				return new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 更新数据库中的下载信息 */
	public synchronized void updataInfos(int compeleteSize, String url) {
		SQLiteDatabase database = getConnection();
		try {
			String sql = "update download_info set compelete_size=?  where  url=?";
			Object[] bindArgs = { compeleteSize, url };
			database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/** 查询下载状态：1已完成，0未完成，2无记录或出错 */
	public synchronized String queryDownloadStaus(String url) {
		// Compares the two columns as strings. For example, end_pos 2048 and compelete_size 2048
		// give "1"; 1024 and 2048 give "0"; no row gives "2". A null end_pos throws inside try and
		// also ends in "2".
		SQLiteDatabase database = getConnection();
		Cursor cursor = null;
		try {
			String sql = "select end_pos,compelete_size  from download_info where url=?";
			cursor = database.rawQuery(sql, new String[] { url });
			if (cursor.moveToFirst()) {
				String end_pos = cursor.getString(0);
				String compelete_size = cursor.getString(1);
				// String equality, so values stored in different textual forms count as unequal
				// even when they are numerically the same.
				if (end_pos.equals(compelete_size)) {
					return "1";
				}
				return "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return "2";
	}

	/** 更新状态 */
	public synchronized void updateDesc5(String ID, String desc5,
			String tableName) {
		// Only desc5 is changed, and only on rows whose ID matches. The work goes through update
		// on the same instance, which is allowed because synchronized locks are reentrant and
		// update opens its own handle.
		ContentValues contentValues = new ContentValues();
		contentValues.put("desc5", desc5);
		dbManager.update(contentValues, "ID = ? ", new String[] { ID },
				tableName);
	}

	/** 查询聊天记录条数 */
	public synchronized int queryChatCount(String ID) {
		// count(_id) counts rows whose _id is not null. The method returns 0 when the query fails,
		// which looks the same as an empty conversation. The handle stays in the shared field
		// until the next call closes it.
		int count = 0;
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(_id) from T_CHAT where ID = ?  ",
					new String[] { ID });
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/** 分页查询历史记录集合 */
	public synchronized ArrayList<HostoryBean> queryChatPageInfo(String ID,
			int pageNow) {
		// Pages of 10 rows, newest TIME first, with offset pageNow * 10. For example, pageNow 2
		// gives "limit 20, 10", which returns rows 21 to 30. It returns an empty list when no rows
		// match and null when the query throws.
		Cursor chatInfoCursor = null;
		SQLiteDatabase db = getConnection();
		try {
			chatInfoCursor = db
					.rawQuery(
							"select tc.type ,tc.time, tc.info ,tc.nikename from T_CHAT tc "
									+ "where tc.ID = ?  order by `time` desc limit  "
									+ pageNow * 10 + ", 10",
							new String[] { ID });
			ArrayList<HostoryBean> historyList = new ArrayList<HostoryBean>();
			while (chatInfoCursor.moveToNext()) {
				HostoryBean hostoryBean = new HostoryBean();
				hostoryBean
						.setName(chatInfoCursor.getString(chatInfoCursor
								.getColumnIndex("NIKENAME")));
				hostoryBean.setContext(chatInfoCursor.getString(chatInfoCursor
						.getColumnIndex("INFO")));
				hostoryBean.setTime(chatInfoCursor.getString(chatInfoCursor
						.getColumnIndex("TIME")));
				hostoryBean.setType(chatInfoCursor.getString(chatInfoCursor
						.getColumnIndex("TYPE")));
				historyList.add(hostoryBean);
			}
			return historyList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (chatInfoCursor != null) {
				chatInfoCursor.close();
			}

		}
	}

	/** 群组消息条数 */
	public synchronized int queryGroupChatCount(String ID) {
		// Leaves out rows whose TYPE is -1; elsewhere in this class those are the per-group rows
		// read by queryRoom and queryRoomInfo, so only message rows are counted. It returns 0 on
		// error.
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = getConnection();
		try {
			cursor = db.rawQuery(
					"select count(_id) from T_CHAT where ID = ? and TYPE <>-1  ",
					new String[] { ID });
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/** 群组历史记录集合 */
	public synchronized ArrayList<HostoryBean> queryGroupChatPageInfo(String ID,
			int pageNow) {
		// Same 10-row paging as queryChatPageInfo, but only message rows are included and no type
		// is set on the beans. Errors return null without being printed.
		Cursor chatInfoCursor=null;
		SQLiteDatabase db = getConnection();
		try {
			chatInfoCursor = db
					.rawQuery(
							"select  tc.time, tc.info ,tc.nikename from T_CHAT tc "
									+ "where tc.ID = ? and TYPE <>-1 order by `time` desc limit  "
									+ pageNow * 10 + ", 10",
							new String[] { ID });
			ArrayList<HostoryBean> historyList = new ArrayList<HostoryBean>();
			while (chatInfoCursor.moveToNext()) {
				HostoryBean hostoryBean = new HostoryBean();
				hostoryBean.setName(chatInfoCursor.getString(chatInfoCursor.getColumnIndex("NIKENAME")));
				hostoryBean.setContext(chatInfoCursor.getString(chatInfoCursor.getColumnIndex("INFO")));
				hostoryBean.setTime(chatInfoCursor.getString(chatInfoCursor.getColumnIndex("TIME")));
				historyList.add(hostoryBean);
			}
			return historyList;
		} catch (Exception e) {
			return null;
		}finally{
			if(chatInfoCursor!=null){
				chatInfoCursor.close();
			}
		}
	}

	/** 更新群组状态 */
	public synchronized void updateGroupDesc5(String ID, String tableName) {
		// Resets desc5 to "0" only on the conversation's TYPE '-1' row; its message rows keep
		// their desc5.
		ContentValues contentValues = new ContentValues();
		contentValues.put("desc5", "0");
		dbManager.update(contentValues, "ID = ? and TYPE = '-1'",
				new String[] { ID }, tableName);
	}

	/** 查询群组的desc5状态 */
	public synchronized String queryGroupDesc5(String ID) {
		// Reads from mTableName rather than a fixed table, so the result depends on the last table
		// name given to getDbInstance. When no row matches, getString on an empty cursor throws
		// and the method returns null.
		Cursor cursor = null;
		SQLiteDatabase db = getConnection();
		try {
			cursor = db.query(mTableName, new String[] { "desc5" },
					"ID = ? and TYPE = '-1'", new String[] { ID }, null, null,
					null);
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndex("desc5"));
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 根据groupid删除群史信息 */
	public synchronized void deleteGroupHistory(String ID) {
		// Deletes only message rows (TYPE not '-1') of the group from T_CHAT; the group's TYPE
		// '-1' row stays.
		dbManager.delete("delete from T_CHAT where TYPE <>'-1' and ID = ?",
				new Object[] { String.valueOf(ID) });
	}

	/** 删除离线群组聊天记录 */
	public synchronized void deleteGroupOfflineHistory(String ID) {
		// Same deletion as deleteGroupHistory, run on Temporary_CHAT instead.
		dbManager
				.delete("delete from Temporary_CHAT where TYPE <>'-1' and ID = ?",
						new Object[] { String.valueOf(ID) });
	}

	/** 删除指定表中的群组记录 */
	public synchronized void deleGroupType(String ID, String tablename) {
		// The table name is concatenated into the SQL text and only the ID is bound, so tablename
		// must be an existing table name. This deletes only the TYPE '-1' row and keeps the
		// messages.
		dbManager.delete("delete from " + tablename
				+ " where TYPE = '-1' and ID = ?", new Object[] { String.valueOf(ID) });
	}

	/** 查询群组的desc6 */
	public synchronized String rawQueryGroupDesc6(String ID) {
		// Returns desc6 of the first TYPE '-1' row for the ID, or null when there is no such row
		// or the query fails.
		Cursor cursor = null;
		SQLiteDatabase db = getConnection();
		try {
			cursor = db.rawQuery(
					"select desc6 from T_CHAT where TYPE = '-1' and ID = ? ",
					new String[] { ID });
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndex("desc6"));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/** 查询聊天信息 */
	public synchronized List<ChatEy> queryChatPage(String toUserId, int count) {
		// The second getConnection closes the handle that the first one returned, so the query
		// below runs on database. The finally block closes db, which is the earlier handle.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		SQLiteDatabase database = getConnection();
		try {
			// UNION merges both tables and removes rows that are identical in every column; GROUP
			// BY messageid then keeps one row per message id. The newest 30 by TIME are taken
			// after skipping count rows, so count 30 returns rows 31 to 60.
			c = database
					.rawQuery(

					"select  * from (select  * from  Temporary_CHAT where type <> -1  and ID = ?"
							+ " union select * from T_CHAT where  type <> -1 and ID = ?"
							+ ") group by messageid  order by TIME desc limit ? , 30 ",
							new String[] { String.valueOf(toUserId),
									String.valueOf(toUserId), count + "" });
			List<ChatEy> list = new ArrayList<ChatEy>();
			// Starts at getCount(), where moveToPosition fails and the pass is skipped, then walks
			// down to 0, so the page ends up oldest first. For example, with three rows the order
			// of positions is 3 (skipped), then 2, 1, 0.
			for (int i = c.getCount(); i >= 0; i--) {
				if (c.moveToPosition(i)) {
					ChatEy entry = new ChatEy();
					entry.setUser(c.getString(c.getColumnIndex("USER")));
					entry.setName(c.getString(c.getColumnIndex("NAME")));
					entry.setInfo(c.getString(c.getColumnIndex("INFO")));
					entry.setTime(c.getString(c.getColumnIndex("TIME")));
					entry.setId(c.getString(c.getColumnIndex("ID")));
					entry.setType(c.getString(c.getColumnIndex("TYPE")));
					entry.setUserId(c.getString(c.getColumnIndex("USERID")));
					entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
					entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
					entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
					entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

					entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
					entry.set_id(c.getString(c.getColumnIndex("_id")));
					entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
					entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
					entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
					entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
					entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
					entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
					list.add(entry);
				}

			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** 查询最新的多条系统通知 */
	public synchronized List<ChatEy> querySystemInfo(int count, String name) {
		// Same query and reversal as queryChatPage, with name as the conversation ID and pages of
		// 20. For example, count 20 skips the newest 20 rows and returns the next 20, ordered
		// oldest first.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		SQLiteDatabase database = getConnection();
		try {
			c = database
					.rawQuery(

					"select  * from (select  * from  Temporary_CHAT where type <> -1  and ID = ?"
							+ " union select * from T_CHAT where  type <> -1 and ID = ?"
							+ ") group by messageid  order by TIME desc limit ? , 20 ",
							new String[] { String.valueOf(name),
									String.valueOf(name), count + "" });
			List<ChatEy> list = new ArrayList<ChatEy>();
			// Same reverse walk as queryChatPage: position getCount() is skipped, and the rest are
			// added from oldest to newest.
			for (int i = c.getCount(); i >= 0; i--) {
				if (c.moveToPosition(i)) {
					ChatEy entry = new ChatEy();
					entry.setUser(c.getString(c.getColumnIndex("USER")));
					entry.setName(c.getString(c.getColumnIndex("NAME")));
					entry.setInfo(c.getString(c.getColumnIndex("INFO")));
					entry.setTime(c.getString(c.getColumnIndex("TIME")));
					entry.setId(c.getString(c.getColumnIndex("ID")));
					entry.setType(c.getString(c.getColumnIndex("TYPE")));
					entry.setUserId(c.getString(c.getColumnIndex("USERID")));
					entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
					entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
					entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
					entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

					entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
					entry.set_id(c.getString(c.getColumnIndex("_id")));
					entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
					entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
					entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
					entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
					entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
					entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
					list.add(entry);
				}

			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** 根据房间名判断群组是否存在 */
	public synchronized boolean queryRoomInfo(Context c, String roomName) {
		// Matches on NAME, not ID, among TYPE '-1' rows. It returns true when any such row exists,
		// and false when none exists or the query fails.
		SQLiteDatabase db = getConnection();
		Cursor roomCursor = null;
		try {
			roomCursor = db
					.rawQuery(
							"select NAME  from T_CHAT where TYPE = '-1' and NAME = ? ",
							new String[] { roomName });
			if (roomCursor.getCount() >0) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (roomCursor != null) {
				roomCursor.close();
			}
		}
		return false;
	}

	/** 修改chat表的删除状态 */
	public void updateDeleteStaus(String id) {
		// Sets ISDELETE to '1' on every T_CHAT row with this ID; queryPerson and queryRoom list
		// only rows whose ISDELETE is '1'. Unlike most methods here, this one is not synchronized.
		SQLiteDatabase db = getConnection();
		try {
			String sql = "UPDATE T_CHAT SET ISDELETE='1' where ID=?";
			db.execSQL(sql, new Object[] { String.valueOf(id) });
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/** 判断本地T_CHAT表中是否存在指定的RoomId */
	public synchronized boolean queryRoomFromChat(String roomId) {
		// Returns true as soon as one TYPE '-1' row with this ID exists; errors are swallowed and
		// give false.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select * from T_CHAT where ID = ? and TYPE = '-1' ",
					new String[] { roomId });
			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/** 判断数据库中有无该条数据 */
	public synchronized boolean queryMessageChat(String messageId,
			String tablename) {
		// tablename is concatenated into the SQL text and only the message id is bound, so
		// tablename must be an existing table name.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + tablename
					+ " where MESSAGEID = ? ", new String[] { messageId });
			if (cursor.moveToFirst()) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/** 查询消息中心数据 */
	public synchronized ArrayList<ChatEy> queryInformation(Context context) {
		// GROUP BY infoType gives one row per type among the five codes, with isdelete=1. Without
		// an aggregate, SQLite takes releaseTime, createUserName and infoTitle from one row of the
		// group. Each code maps to a fixed label, INFO becomes "creator : title", and TYPE is
		// always "7". A code outside the five cannot appear because of the IN filter.
		ArrayList<ChatEy> temp = new ArrayList<ChatEy>();
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select DISTINCT infoType ,releaseTime, createUserName ,infoTitle from infomation where  infotype in (1010 ,1011, 1012 , 1013,1014)  and isdelete=1 group by infoType",
							null);
			while (cursor.moveToNext()) {
				ChatEy chatEy = new ChatEy();
				String infotype = cursor.getString(cursor
						.getColumnIndex("infoType"));
				if ("1010".equals(infotype)) {
					chatEy.setName("普通资讯");
				} else if ("1011".equals(infotype)) {
					chatEy.setName("健康食谱");
				} else if ("1012".equals(infotype)) {
					chatEy.setName("卫生保健");
				} else if ("1013".equals(infotype)) {
					chatEy.setName("校内通知");
				} else if ("1014".equals(infotype)) {
					chatEy.setName("班级通知");
				}
				chatEy.setInfo(cursor.getString(cursor
						.getColumnIndex("createUserName"))
						+ " : "
						+ cursor.getString(cursor.getColumnIndex("infoTitle")));
				chatEy.setTime(cursor.getString(cursor
						.getColumnIndex("releaseTime")));
				chatEy.setType("7");
				temp.add(chatEy);
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return temp;
	}

	/** 将指定类型资讯的isdelete置为0 */
	public synchronized void updateInformationDeleteStatus(Context context,
			String infoType) {
		// Setting isdelete to 0 removes every row of that type from what queryInformation returns.
		// Errors are swallowed, and the handle stays in the shared field.
		SQLiteDatabase db = getConnection();
		try {
			db.execSQL("update infomation set isdelete = 0 where  infotype = ?",
					new Object[] { infoType });
		} catch (Exception e) {

		}
	}

	/** 查询会话列表信息 */
	public synchronized List<ChatEy> queryPerson(String mAccounts) {
		// LIKE '%account%' matches any ID that contains the account. Group chats (IDs containing
		// '@zkGroupChat') and two fixed IDs are excluded, and only rows with ISDELETE '1' are
		// kept. GROUP BY ID leaves one row per conversation, with the highest _id listed first.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		List<ChatEy> list = new ArrayList<ChatEy>();
		try {
			c = db.rawQuery(
					"SELECT DISTINCT  * FROM T_CHAT where ID not like '%@zkGroupChat%' and  ID like ?"
							+" and ID not in('系统通知','智慧考勤') and ISDELETE ='1' group by ID  order By _id desc",
					new String[] { "%" + mAccounts + "%" });
			ChatEy entry = null;
			while (c.moveToNext()) {
				entry = new ChatEy();
				entry.setUser(c.getString(c.getColumnIndex("USER")));
				entry.setName(c.getString(c.getColumnIndex("NAME")));
				entry.setInfo(c.getString(c.getColumnIndex("INFO")));
				entry.setTime(c.getString(c.getColumnIndex("TIME")));
				entry.setId(c.getString(c.getColumnIndex("ID")));
				entry.setType(c.getString(c.getColumnIndex("TYPE")));
				entry.setUserId(c.getString(c.getColumnIndex("USERID")));
				entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
				entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
				entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
				entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

				entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
				entry.set_id(c.getString(c.getColumnIndex("_id")));
				entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
				entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
				entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
				entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
				entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
				entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
				// Rows whose desc5 is "1" go to the front. Because each one is inserted at index
				// 0, their order among themselves is reversed: if A is read before B, the list
				// becomes [B, A, ...others].
				if ("1".equals(c.getString(c.getColumnIndex("desc5")))) {
					list.add(0, entry);
				} else {
					list.add(entry);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 离线会话列表 */
	public synchronized List<ChatEy> offlineQueryPerson(String mAccounts) {
		// Same per-conversation listing over Temporary_CHAT, but without the ISDELETE filter. Rows
		// keep query order here, with no desc5 rows moved to the front.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		List<ChatEy> list = new ArrayList<ChatEy>();
		try {
			c = db.rawQuery(
					"SELECT DISTINCT  * FROM Temporary_CHAT where  ID not like '%@zkGroupChat%'  "
							+ "and ID <> '智慧考勤' and ID like ?"
							+ "  and ID <> '系统通知' group by ID  order By _id desc",
					new String[] { "%" + mAccounts + "%" });
			ChatEy entry = null;
			while (c.moveToNext()) {
				entry = new ChatEy();
				entry.setUser(c.getString(c.getColumnIndex("USER")));
				entry.setName(c.getString(c.getColumnIndex("NAME")));
				entry.setInfo(c.getString(c.getColumnIndex("INFO")));
				entry.setTime(c.getString(c.getColumnIndex("TIME")));
				entry.setId(c.getString(c.getColumnIndex("ID")));
				entry.setType(c.getString(c.getColumnIndex("TYPE")));
				entry.setUserId(c.getString(c.getColumnIndex("USERID")));
				entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
				entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
				entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
				entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

				entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
				entry.set_id(c.getString(c.getColumnIndex("_id")));
				entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
				entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
				entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
				entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
				entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
				entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
				list.add(entry);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 查询会话列表中的群组信息 */
	public synchronized List<ChatEy> queryRoom() {
		// For each group's TYPE '-1' row, a second query finds that group's message rows grouped
		// by ID, which gives at most one row per group. Each entry combines NAME, TYPE, desc4 and
		// desc5 from the group row with the remaining fields from the message row. A group with no
		// messages adds nothing. An exception stops the loop and returns the entries built so far.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		Cursor cursor = null;
		Cursor curorGroup = null;
		List<ChatEy> groupList = new ArrayList<ChatEy>();
		try {
			cursor = db
					.rawQuery(
							"select DISTINCT  ISDELETE ,ID,NAME,TYPE,desc4,desc5 from T_CHAT "
									+ "where  TYPE = '-1' and ISDELETE= '1' and ID not in('系统通知','智慧考勤') ",
									null);
			while (cursor.moveToNext()) {
				String ID = cursor.getString(cursor.getColumnIndex("ID"));
				String NAME = cursor.getString(cursor.getColumnIndex("NAME"));
				String TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				String desc4 = cursor.getString(cursor.getColumnIndex("desc4"));
				String desc5 = cursor.getString(cursor.getColumnIndex("desc5"));
				// 查询该群组的最新一条消息
				curorGroup = db
						.rawQuery(
								"select DISTINCT * from T_CHAT where   ID = ? and TYPE <>-1 and ID not "
										+ "in('系统通知','智慧考勤') and ISDELETE= '1' group by ID  order By _id desc ",
										new String[] { ID });
				// setFileType gets the message row's TYPE, while setType below gets the group
				// row's TYPE.
				while (curorGroup.moveToNext()) {
					ChatEy chatEyGroup = new ChatEy();
					chatEyGroup.setId(curorGroup.getString(curorGroup
							.getColumnIndex("ID")));
					chatEyGroup.setInfo(curorGroup.getString(curorGroup
							.getColumnIndex("INFO")));
					chatEyGroup.setFileType(curorGroup.getString(curorGroup
							.getColumnIndex("TYPE")));
					chatEyGroup.setName(NAME);
					chatEyGroup.setUser(curorGroup.getString(curorGroup
							.getColumnIndex("USER")));
					chatEyGroup.setTime(curorGroup.getString(curorGroup
							.getColumnIndex("TIME")));
					chatEyGroup.setType(TYPE);
					chatEyGroup.setUserId(curorGroup.getString(curorGroup
							.getColumnIndex("USERID")));
					chatEyGroup.setMessageId(curorGroup.getString(curorGroup
							.getColumnIndex("MESSAGEID")));
					chatEyGroup.setMicTime(curorGroup.getString(curorGroup
							.getColumnIndex("MICTIME")));
					chatEyGroup.setNikeName(curorGroup.getString(curorGroup
							.getColumnIndex("NIKENAME")));
					chatEyGroup.setDelete(curorGroup.getString(curorGroup
							.getColumnIndex("ISDELETE")));

					chatEyGroup.setDesc1(curorGroup.getString(curorGroup
							.getColumnIndex("desc1")));
					chatEyGroup.set_id(curorGroup.getString(curorGroup
							.getColumnIndex("_id")));
					chatEyGroup.setDesc10(curorGroup.getString(curorGroup
							.getColumnIndex("desc10")));
					chatEyGroup.setDesc2(curorGroup.getString(curorGroup
							.getColumnIndex("desc2")));
					chatEyGroup.setDesc3(curorGroup.getString(curorGroup
							.getColumnIndex("desc3")));
					chatEyGroup.setDesc4(desc4);
					chatEyGroup.setDesc5(desc5);

					// Entries with desc5 "1" from the group row are put first, which reverses
					// their order among themselves, the same way as in queryPerson.
					if ("1".equals(chatEyGroup.getDesc5())) {
						groupList.add(0, chatEyGroup);
					} else {
						groupList.add(chatEyGroup);
					}
				}
				// Closed after each group because the next pass replaces curorGroup; the finally
				// block only has to close the last one, and closing a cursor twice has no further
				// effect.
				curorGroup.close();
			}

		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			if (curorGroup != null) {
				curorGroup.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupList;
	}

	/** 离线会话列表中的群组信息 */
	public synchronized List<ChatEy> OfflineQueryRoom() {
		// Same group-plus-message assembly as queryRoom over Temporary_CHAT. The inner query has
		// no ISDELETE filter, and no entries are moved to the front.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		Cursor cursor = null;
		Cursor curorGroup = null;
		List<ChatEy> groupList = new ArrayList<ChatEy>();
		try {
			cursor = db
					.rawQuery(
							"select DISTINCT  ISDELETE ,ID,NAME,TYPE,desc4,desc5 from Temporary_CHAT "
							+ "where  TYPE = '-1' and ISDELETE= '1' and ID <> '智慧考勤' and ID <> '系统通知' ",
							null);
			while (cursor.moveToNext()) {
				String ID = cursor.getString(cursor.getColumnIndex("ID"));
				String NAME = cursor.getString(cursor.getColumnIndex("NAME"));
				String TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				String desc4 = cursor.getString(cursor.getColumnIndex("desc4"));
				String desc5 = cursor.getString(cursor.getColumnIndex("desc5"));
				// 查询该群组的最新一条消息
				curorGroup = db
						.rawQuery(
								"select DISTINCT * from Temporary_CHAT where   ID = ? and TYPE <>-1 and ID "
								+ "<> '智慧考勤' and ID <> '系统通知' group by ID  order By _id desc ",
										new String[] { ID });
				while (curorGroup.moveToNext()) {
					ChatEy chatEyGroup = new ChatEy();
					chatEyGroup.setId(curorGroup.getString(curorGroup
							.getColumnIndex("ID")));
					chatEyGroup.setInfo(curorGroup.getString(curorGroup
							.getColumnIndex("INFO")));
					chatEyGroup.setFileType(curorGroup.getString(curorGroup
							.getColumnIndex("TYPE")));
					chatEyGroup.setName(NAME);
					chatEyGroup.setUser(curorGroup.getString(curorGroup
							.getColumnIndex("USER")));
					chatEyGroup.setTime(curorGroup.getString(curorGroup
							.getColumnIndex("TIME")));
					chatEyGroup.setType(TYPE);
					chatEyGroup.setUserId(curorGroup.getString(curorGroup
							.getColumnIndex("USERID")));
					chatEyGroup.setMessageId(curorGroup.getString(curorGroup
							.getColumnIndex("MESSAGEID")));
					chatEyGroup.setMicTime(curorGroup.getString(curorGroup
							.getColumnIndex("MICTIME")));
					chatEyGroup.setNikeName(curorGroup.getString(curorGroup
							.getColumnIndex("NIKENAME")));
					chatEyGroup.setDelete(curorGroup.getString(curorGroup
							.getColumnIndex("ISDELETE")));

					chatEyGroup.setDesc1(curorGroup.getString(curorGroup
							.getColumnIndex("desc1")));
					chatEyGroup.set_id(curorGroup.getString(curorGroup
							.getColumnIndex("_id")));
					chatEyGroup.setDesc10(curorGroup.getString(curorGroup
							.getColumnIndex("desc10")));
					chatEyGroup.setDesc2(curorGroup.getString(curorGroup
							.getColumnIndex("desc2")));
					chatEyGroup.setDesc3(curorGroup.getString(curorGroup
							.getColumnIndex("desc3")));
					chatEyGroup.setDesc4(desc4);
					chatEyGroup.setDesc5(desc5);
					groupList.add(chatEyGroup);
				}
				curorGroup.close();
			}

		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			if (curorGroup != null) {
				curorGroup.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupList;
	}

	/** 查询未接收消息 */
	public synchronized List<ReciveMessage> queryNoReciveMessage(String ID) {
		// Selects the conversation's rows whose desc7 is '0'; the branch below maps a desc7 of "0"
		// to isRecive false and any other value to true. It returns an empty list when nothing
		// matches or the query fails.
		SQLiteDatabase db = getConnection();
		List<ReciveMessage> reciveMessageList = new ArrayList<ReciveMessage>();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select MESSAGEID, desc7,TIME from T_CHAT where  id = ? and desc7 = '0' ",
							new String[] { ID });
			while (cursor.moveToNext()) {
				ReciveMessage reciveMessage = new ReciveMessage();
				String messageId = cursor.getString(cursor
						.getColumnIndex("MESSAGEID"));
				reciveMessage.messageId = messageId;
				String reciveStatus = cursor.getString(cursor
						.getColumnIndex("desc7"));
				String time = cursor.getString(cursor.getColumnIndex("TIME"));
				reciveMessage.sendTime = time;
				if ("0".equals(reciveStatus)) {
					reciveMessage.isRecive = false;
				} else {
					reciveMessage.isRecive = true;
				}
				reciveMessageList.add(reciveMessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reciveMessageList;
	}

	/** 获取班级信息 */

	public synchronized ArrayList<ClassBean> queryClassBean() {
		// Reads mTableName, so the caller must have set a table that has ORG_ID, ORG_NAME and TYPE
		// columns; it returns the rows whose TYPE is 1012. Errors give an empty list.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		ArrayList<ClassBean> classList = new ArrayList<ClassBean>();
		try {
			c = db.query(mTableName, null, "TYPE = ?", new String[] { "1012" }, null, null, null);
			while (c.moveToNext()) {
				ClassBean classEntry = new ClassBean();
				classEntry.orgId = c.getString(c.getColumnIndex("ORG_ID"));
				classEntry.className = c.getString(c.getColumnIndex("ORG_NAME"));
				classEntry.type = c.getString(c.getColumnIndex("TYPE"));
				classList.add(classEntry);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return classList;
	}

	/** 获取班级id */

	public synchronized ArrayList<String> queryClassOrgId() {
		// Every row's ORG_ID from mTableName, in table order, with duplicates kept.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		ArrayList<String> classOrgId = new ArrayList<String>();
		try {
			c = db.query(mTableName, new String[] { "ORG_ID" }, null, null,
					null, null, null);
			while (c.moveToNext()) {
				String classId = c.getString(c.getColumnIndex("ORG_ID"));
				classOrgId.add(classId);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return classOrgId;
	}

	/** 根据ID获取desc5 */

	public synchronized String queryDesc5(String ID) {
		// Returns desc5 of the first row with this ID in mTableName, or "" when there is no row or
		// the query fails.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		String desc5 = "";
		try {
			c = db.query(mTableName, new String[] { "desc5" }, "ID = ? ",
					new String[] { ID }, null, null, null);
			if (c.moveToFirst()) {
				desc5 = c.getString(c.getColumnIndex("desc5"));
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return desc5;
	}

	/** 根据类型获取组织列表信息 */

	public synchronized ArrayList<ClassEntry> queryGradeType(String type) {
		// Selects rows of mTableName whose type column equals the given value and copies ORG_ID,
		// ORG_NAME and TYPE into each entry.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		ArrayList<ClassEntry> temp = new ArrayList<ClassEntry>();
		try {

			c = db.query(mTableName, null, "type = ?",
					new String[] { type }, null, null, null);
			while (c.moveToNext()) {
				ClassEntry classEntry = new ClassEntry();
				classEntry.setORG_ID(c.getString(c.getColumnIndex("ORG_ID")));
				classEntry
						.setORG_NAME(c.getString(c.getColumnIndex("ORG_NAME")));
				classEntry.setTYPE(c.getString(c.getColumnIndex("TYPE")));
				temp.add(classEntry);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return temp;
	}

	/** 根据desc1获取班级列表信息 */

	public synchronized ArrayList<ClassEntry> queryDesc1(String orgId) {
		// Selects rows of mTableName whose desc1 equals orgId, mapped the same way as in
		// queryGradeType.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		ArrayList<ClassEntry> temp = new ArrayList<ClassEntry>();
		try {

			c = db.query(mTableName, null, "desc1 = ?",
					new String[] { orgId }, null, null, null);
			while (c.moveToNext()) {
				ClassEntry classEntry = new ClassEntry();
				classEntry.setORG_ID(c.getString(c.getColumnIndex("ORG_ID")));
				classEntry
						.setORG_NAME(c.getString(c.getColumnIndex("ORG_NAME")));
				classEntry.setTYPE(c.getString(c.getColumnIndex("TYPE")));
				temp.add(classEntry);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return temp;
	}

	/** 年级信息 */

	public synchronized ArrayList<ClassEntry> queryGradeInfo() {
		// Rows of mTableName with TYPE '1012'; the TYPE value goes into setORG_TYPE here, where
		// the other list methods use setTYPE.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		ArrayList<ClassEntry> temp = new ArrayList<ClassEntry>();
		try {

			c = db.query(mTableName, new String[] { "ORG_ID", "ORG_NAME", "TYPE" }, "TYPE = '1012'", null, null, null, null);
			while (c.moveToNext()) {
				ClassEntry classEntry = new ClassEntry();
				classEntry.setORG_ID(c.getString(c.getColumnIndex("ORG_ID")));
				classEntry
						.setORG_NAME(c.getString(c.getColumnIndex("ORG_NAME")));
				classEntry.setORG_TYPE(c.getString(c.getColumnIndex("TYPE")));
				temp.add(classEntry);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return temp;
	}

	/** 获取当前用户的孩子姓名和班级名称 */

	public synchronized String queryChildInfo() {
		// Joins the first row's SNAME and CHILDORGNAME with "-", e.g. "A" and "B" give "A-B".
		// Further rows are not read. It returns "" when the table is empty or the query fails.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		String info = "";
		try {

			c = db.query(mTableName, new String[] { "SNAME", "CHILDORGNAME" }, null, null, null, null, null);
			if (c.moveToFirst()) {

				String name = c.getString(c.getColumnIndex("SNAME"));
				String childClass = c.getString(c.getColumnIndex("CHILDORGNAME"));
				info = name + "-" + childClass;
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}

	/** 查询聊天图片的集合 */

	public synchronized ArrayList<ChatPictureBean> queryChatPic(String picpath) {
		// Each row of mTableName whose desc10 is 'pic' or '.pic' adds one bean holding that row's
		// INFO as the picture path, in table order.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		ArrayList<ChatPictureBean> chatPictureBeanLists = new ArrayList<ChatPictureBean>();
		try {
			c = db.query(mTableName, new String[] { "INFO" },
					"(desc10 = 'pic' or desc10 = '.pic')  ", null, null, null,
					null);
			while (c.moveToNext()) {
				String info = c.getString(c.getColumnIndex("INFO"));
				ChatPictureBean chatPictureBean = new ChatPictureBean();

				chatPictureBean.setPicturePathString(info);
				chatPictureBeanLists.add(chatPictureBean);

			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return chatPictureBeanLists;
	}

	/** 获取群组消息 */

	public synchronized List<ChatEy> queryGroupInfo() {
		// Every TYPE -1 row of mTableName becomes a ChatEy; desc6, desc8 and desc9 are not copied.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		List<ChatEy> list = new ArrayList<ChatEy>();
		try {
			c = db.query(mTableName, null, "TYPE = -1  ", null, null, null, null);
			ChatEy entry = null;
			while (c.moveToNext()) {
				entry = new ChatEy();
				entry.setUser(c.getString(c.getColumnIndex("USER")));
				entry.setName(c.getString(c.getColumnIndex("NAME")));
				entry.setInfo(c.getString(c.getColumnIndex("INFO")));
				entry.setTime(c.getString(c.getColumnIndex("TIME")));
				entry.setId(c.getString(c.getColumnIndex("ID")));
				entry.setType(c.getString(c.getColumnIndex("TYPE")));
				entry.setUserId(c.getString(c.getColumnIndex("USERID")));
				entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
				entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
				entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
				entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

				entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
				entry.set_id(c.getString(c.getColumnIndex("_id")));
				entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
				entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
				entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
				entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
				entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
				entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
				list.add(entry);
			}
		} catch (Exception e) {
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 返回孩子列表 */

	public synchronized List<ChildEntry> queryChildDesc1() {
		// Every row of mTableName becomes a ChildEntry. It returns an empty list when there are no
		// rows and null when the query fails.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		List<ChildEntry> temp = new ArrayList<ChildEntry>();
		try {
			cursor = db.query(mTableName, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				String SNAME = cursor.getString(cursor.getColumnIndex("SNAME"));
				String SNUMBER = cursor.getString(cursor
						.getColumnIndex("SNUMBER"));
				String CHILDORGNAME = cursor.getString(cursor
						.getColumnIndex("CHILDORGNAME"));
				String CHILDORG = cursor.getString(cursor
						.getColumnIndex("CHILDORG"));
				String CUID = cursor.getString(cursor.getColumnIndex("CUID"));
				ChildEntry childEntry = new ChildEntry();
				childEntry.setSNAME(SNAME);
				childEntry.setSNUMBER(SNUMBER);
				childEntry.setCHILDORGNAME(CHILDORGNAME);
				childEntry.setCHILDORG(CHILDORG);
				childEntry.setCUID(CUID);
				temp.add(childEntry);
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 查询所有的子女学号信息 */

	public synchronized List<String> queryChildSNumber() {
		// Every row's SNUMBER from mTableName, with duplicates kept. It returns null on error.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		List<String> temp = new ArrayList<String>();
		try {
			cursor = db.query(mTableName, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				String SNUMBER = cursor.getString(cursor
						.getColumnIndex("SNUMBER"));
				temp.add(SNUMBER);
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 查询所有的子女CUID */

	public synchronized List<String> queryChildSCuid() {
		// Every row's CUID from mTableName, with duplicates kept. It returns null on error.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		List<String> temp = new ArrayList<String>();
		try {
			cursor = db.query(mTableName, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				String CUID = cursor.getString(cursor.getColumnIndex("CUID"));
				temp.add(CUID);
			}
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}



	/**
	 * getConnection closes the previous handle and opens a new one, which is closed here at once,
	 * so afterwards the shared field holds a closed handle. This method is not synchronized.
	 */
	public void close() {
		SQLiteDatabase database = getConnection();
		database.close();

	}

	/** 查询指定的系统通知信息 */
	public synchronized List<ChatEy> querySystemInfo(String infoType) {
		// ID= selects one conversation and GROUP BY ID reduces it to at most one row, so the list
		// has zero or one entry. Without an aggregate, SQLite takes that row's columns from one of
		// the conversation's rows.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		List<ChatEy> list = new ArrayList<ChatEy>();
		try {
			c = db.rawQuery(
					"SELECT * FROM T_CHAT where  ID=?"
							+ "  group by ID  order By _id desc",
					new String[] { String.valueOf(infoType) });
			ChatEy entry = null;
			while (c.moveToNext()) {
				entry = new ChatEy();
				entry.setUser(c.getString(c.getColumnIndex("USER")));
				entry.setName(c.getString(c.getColumnIndex("NAME")));
				entry.setInfo(c.getString(c.getColumnIndex("INFO")));
				entry.setTime(c.getString(c.getColumnIndex("TIME")));
				entry.setId(c.getString(c.getColumnIndex("ID")));
				entry.setType(c.getString(c.getColumnIndex("TYPE")));
				entry.setUserId(c.getString(c.getColumnIndex("USERID")));
				entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
				entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
				entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
				entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

				entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
				entry.set_id(c.getString(c.getColumnIndex("_id")));
				entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
				entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
				entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
				entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
				entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
				entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
				list.add(entry);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 离线查询指定的系统通知信息 */
	public synchronized List<ChatEy> queryoffSystemInfo(String infoType) {
		// Same single-entry lookup as querySystemInfo(String), run on Temporary_CHAT.
		SQLiteDatabase db = getConnection();
		Cursor c = null;
		List<ChatEy> list = new ArrayList<ChatEy>();
		try {
			c = db.rawQuery(
					"SELECT * FROM Temporary_CHAT where  ID=?"
							+ "  group by ID  order By _id desc",
					new String[] { String.valueOf(infoType) });
			ChatEy entry = null;
			while (c.moveToNext()) {
				entry = new ChatEy();
				entry.setUser(c.getString(c.getColumnIndex("USER")));
				entry.setName(c.getString(c.getColumnIndex("NAME")));
				entry.setInfo(c.getString(c.getColumnIndex("INFO")));
				entry.setTime(c.getString(c.getColumnIndex("TIME")));
				entry.setId(c.getString(c.getColumnIndex("ID")));
				entry.setType(c.getString(c.getColumnIndex("TYPE")));
				entry.setUserId(c.getString(c.getColumnIndex("USERID")));
				entry.setMessageId(c.getString(c.getColumnIndex("MESSAGEID")));
				entry.setMicTime(c.getString(c.getColumnIndex("MICTIME")));
				entry.setNikeName(c.getString(c.getColumnIndex("NIKENAME")));
				entry.setDelete(c.getString(c.getColumnIndex("ISDELETE")));

				entry.setDesc1(c.getString(c.getColumnIndex("desc1")));
				entry.set_id(c.getString(c.getColumnIndex("_id")));
				entry.setDesc10(c.getString(c.getColumnIndex("desc10")));
				entry.setDesc2(c.getString(c.getColumnIndex("desc2")));
				entry.setDesc3(c.getString(c.getColumnIndex("desc3")));
				entry.setDesc4(c.getString(c.getColumnIndex("desc4")));
				entry.setDesc5(c.getString(c.getColumnIndex("desc5")));
				entry.setDesc7(c.getString(c.getColumnIndex("desc7")));
				list.add(entry);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** 根据班级ID获取孩子信息 */
	public synchronized ChildEntry queryChildInfo(String childOrg) {
		// Uses the fixed table CHILD and reads only the first match. With no match it returns an
		// empty ChildEntry rather than null; it returns null only when the query throws.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		ChildEntry entry;
		try {
			cursor = db.rawQuery("select * from CHILD where CHILDORG = ? ",
					new String[] { childOrg });
			entry = new ChildEntry();
			if (cursor.moveToNext()) {
				String SNAME = cursor.getString(cursor.getColumnIndex("SNAME"));
				String SNUMBER = cursor.getString(cursor
						.getColumnIndex("SNUMBER"));
				String CHILDORGNAME = cursor.getString(cursor
						.getColumnIndex("CHILDORGNAME"));
				String CHILDORG = cursor.getString(cursor
						.getColumnIndex("CHILDORG"));
				String CUID = cursor.getString(cursor.getColumnIndex("CUID"));

				entry.setSNAME(SNAME);
				entry.setSNUMBER(SNUMBER);
				entry.setCHILDORGNAME(CHILDORGNAME);
				entry.setCHILDORG(CHILDORG);
				entry.setCUID(CUID);
			}
			System.out.println("");
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 根据MESSAGEID 判断消息是否已存在 */
	public synchronized boolean queryMessageChat(String messageId) {
		// Looks only in T_CHAT. It returns true as soon as one row has this MESSAGEID; errors give
		// false.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from T_CHAT where MESSAGEID = ? ",
					new String[] { messageId });
			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 查询指定会话中desc9为1的消息条数
	 */
	public synchronized int queryMessageChatNum(String id) {
		// Counts distinct MESSAGEIDs among the conversation's rows whose desc9 is '1'. For
		// example, three such rows where two share a MESSAGEID give 2. getCount reads every
		// grouped row to reach the total, and errors give 0.
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		int readNum = 0;
		try {
			cursor = db
					.rawQuery(
							"select DISTINCT * from T_CHAT where desc9 = '1'  and  ID = ? group by  MESSAGEID ",
							new String[] { id });
			readNum = cursor.getCount();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return readNum;
	}

}
