/*
 * Fetches table changes from the server and applies them to the local SQLite files. updateSql
 * first makes sure tsclient_records has a row for each synced table, then sends each table's last
 * update time to the server. The reply lists rows for each table tagged insert, update or delete,
 * which are applied by id. The server's current_time then becomes that table's new last update
 * time. Rows for area go to area.db and all others to the main database, which also holds
 * tsclient_records.
 */
package com.mn.dameinong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.FileUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器同步数据 更新本地表
 * 
 */
public class UpdateSqlManager {
	private static UpdateSqlManager mUpdate;
	/**
	 * The order here gives the record ids 0 to 3; only tables named here are applied from the
	 * reply.
	 */
	public static final String[] TABLE_NAME = { "category_config",
			"configdata", "area","banner_manger"};

	private UpdateSqlManager(Context context) {
		mContext = context;
	}

	/**
	 * A single shared instance; it keeps the context from the first call and ignores later ones.
	 */
	public static UpdateSqlManager getInstence(Context context) {
		if (mUpdate == null)
			mUpdate = new UpdateSqlManager(context);
		return mUpdate;
	}

	public void initUpdateTime(DbOperator db) {

		for (int i = 0; i < TABLE_NAME.length; i++) {
			// Each table starts with lastupdatetime '0', so the first sync sends "0" for every
			// table.
			db.executeSQL("insert into tsclient_records (id,tablename,type,lastupdatetime,flag) values ("
					+ i
					+ ",'"
					+ TABLE_NAME[i]
					+ "','customerNew','0','1')");
		}
	}

	private Context mContext;

	public void initTsTable() {

		DbOperator db = DbOperator.getInstance(mContext);
		Cursor cursor = db.query("select * from tsclient_records");
		// Seeds only when the record table is empty; existing records are kept as they are.
		if (cursor.getCount() == 0) {
			initUpdateTime(db);
		}

	}

	public void updateSql() {
		initTsTable();
		HashMap<String, String> map = new HashMap<String, String>();
		DbOperator dbOperator = DbOperator.getInstance(mContext);
		Cursor cursor = dbOperator.query("select * from tsclient_records");
		// Builds a map from table name to last update time, e.g. {"area": "0", "configdata": "0",
		// ...}.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			map.put(cursor
					.getString(cursor.getColumnIndex("tablename")),
					cursor.getString(cursor.getColumnIndex("lastupdatetime")));
		}

		AllHttpMethod.initSql(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				saveAsFile(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						JSONArray data = obj.getJSONArray("data");
						// One server time is used for all tables in this reply.
						String updateTime = obj.getString("current_time");
						for (int i = 0; i < data.length(); i++) {
							JSONObject table = data.getJSONObject(i);
							// 每个json都是表,表对应更新的操作
							// 获得表名
							String tableName = table.getString("table");
							if (!Arrays.asList(TABLE_NAME).contains(tableName)) {
								continue;
							}
							// 获得表中的数据
							DbOperator db;

							// 如果是区域地址库,改变去哪个库
							JSONArray rows = table.getJSONArray("data");
							// Area rows go to a separate file, so the operator is opened on
							// area.db.
							if (tableName.equals("area")) {
								db = DbOperator.getInstance(mContext,
										"area.db");
							} else {
								db = DbOperator.getInstance(mContext);
							}
							// 循环每种表操作的数据
							for (int j = 0; j < rows.length(); j++) {
								JSONObject rowData = rows.getJSONObject(j);// 单个表中的数据
								// 循环表中的每列数据
								Iterator<String> iterator = rowData.keys();
								// Every field is read as a string. Each row needs an action_type
								// of insert, delete or update, and any other value is skipped.
								HashMap<String, String> map = new HashMap<String, String>();
								while (iterator.hasNext()) {
									// 每个字段列
									String key = iterator.next();
									// 字段对应的内容
									String content = rowData.getString(key);
									map.put(key, content);
								}
								// 每行更新
								if (map.get("action_type").equals("insert")) {
									// getContentValues drops keys that are not table columns, such
									// as action_type, before the insert.
									ContentValues cv = getContentValues(db, tableName, map);
									db.insertSql(tableName, null, cv);
								} else if (map.get("action_type").equals(
										"delete")) {
									db.deleteSql(tableName, "id=?",
											new String[] { map.get("id") });
								} else if (map.get("action_type").equals(
										"update")) {
									ContentValues cv = getContentValues(db, tableName, map);
									db.updateSql(tableName, cv, "id=?",
											new String[] { map.get("id") });
									// For an updated banner, the local image named after the last
									// segment of image_url is deleted, e.g. ".../x/b.png" with
									// banner_type "1" removes /dameinong/banner/b.png under
									// external storage.
									if(tableName.equals("banner_manger")){
										String bannerUrl=map.get("image_url");
										String[] urlParts=bannerUrl.split("/");
										String imageName=urlParts[urlParts.length-1];
										// For other banner types the path stays empty, so the name
										// is looked up directly under the storage root.
										String bannerpath="";
										if(map.get("banner_type").equals("1")){
											bannerpath="/dameinong/banner/";
										}else if(map.get("banner_type").equals("3")){
											bannerpath="/dameinong/fs/";
										}else if(map.get("banner_type").equals("4")){
											bannerpath="/dameinong/splash/";
										}
										// 删除该banner对应的本地文件
										FileUtil.fileDelete(Environment.getExternalStorageDirectory()+bannerpath+imageName);
									}
								}
							}
							// The time is saved only after all the table's rows are applied, so a
							// JSON error partway leaves it where it was and the rows come again.
							String sql = "update tsclient_records set lastupdatetime=? where tablename=?";
							// 执行更新lastupdateime
							DbOperator.getInstance(mContext).execSql(sql,
									new Object[] { updateTime, tableName });
						}
					} else {
						ToastUtils.showToast("同步数据报错");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("同步数据失败");
				System.out.println("同步数据失败");
			}
		});
	}

	private void saveAsFile(String response) {
		System.out.println(response);
		// Each reply is written in full to this fixed path, replacing the previous one.
		File f=new File("/mnt/sdcard/log.txt");
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(f));
			bw.write(response);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keeps only the map entries that match the table's columns, e.g. columns id and name with
	 * {id:5, name:x, action_type:update} give {id:5, name:x}.
	 */
	public ContentValues getContentValues(DbOperator db,String tableName,HashMap<String, String> map){
		String allColumns[] = db.getTableColumns(tableName);
		ContentValues cv = new ContentValues();
		for (String column : allColumns) {
			String values=map.get(column);
			if(values!=null){
				cv.put(column,map.get(column));
			}
		}
		return cv;
	}
}
