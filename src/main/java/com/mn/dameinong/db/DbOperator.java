/*
 * Wraps one writable SQLite database opened through TsSqliteHelper and passes SQL, query, insert,
 * update, delete and transaction calls on to it. Each getInstance call builds a new operator, with
 * its own helper and connection, and stores it in place of the previous one. Before use, each
 * public operation except close, isOpen and getCounts calls open(), which reopens the database
 * after close(); getCounts opens it through query. contentvaluesTransaction applies a batch of
 * insert, update and delete lists for several tables inside one transaction.
 */
package com.mn.dameinong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DbOperator {
	/**
	 * These three values are the action keys that contentvaluesTransaction looks for in each
	 * table's map.
	 */
	public final static String DB_INSERT = "1";
	public final static String DB_UPDATE = "2";
	public final static String DB_DEL = "3";
	private static DbOperator instance = null;
	private SQLiteDatabase m_db = null;

	private TsSqliteHelper helper = null;

	/**
	 * 构造方法
	 * 
	 * @param act
	 */
	public DbOperator(Context act) {
		if (m_db != null)
			m_db.close();
		if (helper != null)
			helper.close();

		m_db = null;
		helper = null;

		helper = new TsSqliteHelper(act, TsSqliteHelper.DB_NAME_USER, null,
				getLocalVersions(act));
		// getWritableDatabase creates the file if it is missing, and TsSqliteHelper.onCreate then
		// builds the tables.
		m_db = helper.getWritableDatabase();

	}
	public DbOperator(Context act, String dbName) {
		if (m_db != null)
			m_db.close();
		if (helper != null)
			helper.close();

		m_db = null;
		helper = null;

		// dbName selects another file, e.g. area.db, opened with the same helper and so the same
		// schema.
		helper = new TsSqliteHelper(act, dbName, null,
				getLocalVersions(act));
		m_db = helper.getWritableDatabase();

	}

	/**
	 * Returns 1 for any context, so the helper is always opened at version 1.
	 */
	private static int getLocalVersions(Context context) {
		context.getPackageManager();
		// 初始版本号
		return 1;
	}

	/**
	 * 清除数据
	 */
	public static void clean() {
		// Only clears the static reference; the database it held is not closed here.
		instance = null;
	}

	/**
	 * Creates a new operator and connection on each call rather than reusing the stored one.
	 */
	public static synchronized DbOperator getInstance(Context context) {
		clean();
		instance = new DbOperator(context);
		return instance;
	}
	
	public static synchronized DbOperator getInstance(Context context,String dbName) {
		clean();
		instance = new DbOperator(context,dbName);
		return instance;
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 */
	public void executeSQL(String sql) {
		open();
		m_db.execSQL(sql);
	}

	/**
	 * 执行完整的更新数据的事务
	 * 
	 * @param map
	 */
	public void contentvaluesTransaction(
			Map<String, HashMap<String, ArrayList<ContentValues>>> map) {
		// The map goes from table name to action key to rows, e.g. {"area": {"1": [rowA], "3":
		// [rowB]}} inserts rowA into area and deletes rowB's id.
		open();
		m_db.beginTransaction();
		try {
			Iterator<String> tables = map.keySet().iterator();
			while (tables.hasNext()) {// 循环每张表
				String tablename = tables.next();// 表名
				HashMap<String, ArrayList<ContentValues>> dealMap = map
						.get(tablename);

				Iterator<String> actions = dealMap.keySet().iterator();

				while (actions.hasNext()) {// 循环单个tablename的insert、update和delete操作，一次事务完成
					String action = actions.next();
					// Action keys other than "1", "2" and "3" are skipped without error.
					if (action.equals(DB_INSERT)) {
						insertTransaction(tablename, dealMap.get(action));
					} else if (action.equals(DB_UPDATE)) {
						updateTransaction(tablename, dealMap.get(action));
					} else if (action.equals(DB_DEL)) {

						deleteTransaction(tablename, dealMap.get(action));
					}
				}
			}
			// Reached only when no operation threw an exception. SQLiteDatabase.insert returns -1
			// on a failed row instead of throwing, so such a row does not stop the commit.
			m_db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not an exception was caught; without setTransactionSuccessful every
		// change in the batch is rolled back.
		m_db.endTransaction();
	}

	/**
	 * 插入的事务
	 * 
	 * 
	 * @param tablename
	 * @param list
	 */
	private void insertTransaction(String tablename,
			ArrayList<ContentValues> list) {
		for (int i = 0; i < list.size(); i++) {
			m_db.insert(tablename, null, list.get(i));
		}
	}

	/**
	 * 更新的事务
	 * 
	 * @param tablename
	 * @param list
	 */
	private void updateTransaction(String tablename,
			ArrayList<ContentValues> list) {
		for (int i = 0; i < list.size(); i++) {
			// Each row must carry an "id" value, which selects the row to update and is also
			// written back as part of the values.
			m_db.update(tablename, list.get(i), "id=?",
					new String[] { list.get(i).getAsString("id") });
		}
	}

	/**
	 * 删除的事务
	 * 
	 * @param tablename
	 * @param list
	 */
	private void deleteTransaction(String tablename,
			ArrayList<ContentValues> list) {
		for (int i = 0; i < list.size(); i++) {
			m_db.delete(tablename, "id=?",
					new String[] { list.get(i).getAsString("id") });
		}
	}

	/**
	 * 执行含占位符的sql语句
	 * 
	 * @param sql
	 * @param parm
	 */
	public void execSql(String sql, Object[] parm) {
		open();
		m_db.execSQL(sql, parm);
	}

	public Cursor query(String sql) {
		open();
		return m_db.rawQuery(sql, null);
	}

	/**
	 * 查询
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		open();
		return m_db.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public Cursor querySql(String sql, String[] selectionArgs) {
		open();
		return m_db.rawQuery(sql, selectionArgs);
	}

	/**
	 * 更新数据表
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int updateSql(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		open();
		return m_db.update(table, values, whereClause, whereArgs);
	}

	public long insertSql(String table, String nullColumnHack,
			ContentValues values) {
		// Logs the id and name of each configdata row before it is inserted.
		if (table.equals("configdata")) {
			System.out.println("table+  " + values.getAsString("id") + "  "
					+ values.getAsString("name"));
		}
		open();
		return m_db.insert(table, nullColumnHack, values);
	}

	/**
	 * 删除
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int deleteSql(String table, String whereClause, String[] whereArgs) {
		open();
		return m_db.delete(table, whereClause, whereArgs);
	}

	/**
	 * 通过tablename获取表中所有字段名
	 * 
	 * @param tableName
	 * @return
	 */
	public String[] getTableColumns(String tableName) {
		open();
		// Reading the column names from a select * works even when the table is empty, since the
		// names come from the statement.
		Cursor cursor = m_db.rawQuery("select * from " + tableName, null);
		return cursor.getColumnNames();
	}

	/**
	 * Callers must follow beginTransaction, then setTransactionSuccessful, then endTransaction, as
	 * with SQLiteDatabase itself.
	 */
	public void beginTransaction() {
		open();
		m_db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		open();
		m_db.setTransactionSuccessful();
	}

	public void endTransaction() {
		open();
		m_db.endTransaction();
	}

	public void close() {
		if (m_db != null && m_db.isOpen()) {
			m_db.close();
		}
	}

	public boolean isOpen() {
		return m_db.isOpen();
	}

	public void open() {
		// Reopens through the helper only after close(); when the database is already open this
		// does nothing.
		if (!m_db.isOpen()) {
			m_db = helper.getWritableDatabase();
		}
	}

	/**
	 * Expects a query whose first column is a number, e.g. "select count(*) from area"; it returns
	 * 0 when the query yields no row.
	 */
	public int getCounts(String sql) {
		int counts = 0;
		Cursor cursor = query(sql);
		if (cursor != null && cursor.moveToFirst()) {
			counts = (int) cursor.getLong(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return counts;
	}

}
