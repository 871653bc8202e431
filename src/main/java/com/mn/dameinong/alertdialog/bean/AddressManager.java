/*
 * Looks up regions in the area database: a single item or its name by id, and the children of a
 * region by parent_code, with provinces sitting under "0". Each call opens the database file
 * read-only, runs one query sorted by id, copies the rows into new AddressItems and closes the
 * database, so callers get lists detached from any cursor.
 */
package com.mn.dameinong.alertdialog.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.db.TsSqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取地区库area.db的area表（id, name, parent_code, level）
 */
public class AddressManager {
	/** 省的parent_code */
	public static final String PROVINCE_PARENT = "0";

	/**
	 * 地区名称，找不到时返回空串
	 */
	public static String getNameById(String id) {
		AddressItem item = getAddress(id);
		return item == null ? "" : item.getName();
	}

	/**
	 * 找不到时返回null
	 */
	public static AddressItem getAddress(String id) {
		List<AddressItem> list = query("id=?", id);
		// A missing id gives an empty list and therefore null. This null is what getNameById turns
		// into an empty string.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 下级地区，按id排序；parentCode为PROVINCE_PARENT时是所有的省
	 */
	public static List<AddressItem> getChildren(String parentCode) {
		return query("parent_code=?", parentCode);
	}

	private static List<AddressItem> query(String selection, String arg) {
		List<AddressItem> list = new ArrayList<AddressItem>();
		// A null argument returns an empty list without opening the database, so getAddress(null)
		// returns null and getChildren(null) returns an empty list.
		if (arg == null) {
			return list;
		}
		String path = AppApplication.getApp().getDatabasePath(TsSqliteHelper.DB_NAME_AREA).getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query(TsSqliteHelper.TABLE_AREA, new String[] { "id", "name", "parent_code" }, selection,
				new String[] { arg }, null, null, "id");
		while (cursor.moveToNext()) {
			list.add(new AddressItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		db.close();
		return list;
	}
}
