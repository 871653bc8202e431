/*
 * Holds the database and table names used across the db package and creates the schema the first
 * time a database file is opened. onCreate makes four tables. One is the sync record table, which
 * keeps each table's last update time. The other three are configuration, category configuration
 * and banner tables, which the server sync fills. The same helper opens every file, so area.db
 * also gets these four tables, and no table named area is created here.
 */
package com.mn.dameinong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * TS系统的Sqlite数据库 创建表
 * 
 */
public class TsSqliteHelper extends SQLiteOpenHelper {
	/** 本地打算更新的数据库的名称 */
	public static final String DB_NAME_USER = "dameinong.db";
	/** 地域数据库的名称 */
	public static final String DB_NAME_AREA = "area.db";
	/** 地域数据表 */
	public static final String TABLE_AREA = "area";
	/** 记录表 */
	public static final String TABLE_RECORDES = "tsclient_records";

	// ---------------------
	/** 配置数据表 */
	public static final String TABLE_CONFIG_DATA= "configdata";
	public static final String TABLE_CATEGORY_CONFIG = "category_config";
	/**大美农商品首页的轮播表 */
	public static final String T_BANNER_MANGER="banner_manger";
	
	
	/**
	 * Stored from the constructor.
	 */
	private Context ctx;

	public TsSqliteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据更新表
		
		db.execSQL("create table if not exists " + TABLE_RECORDES
				+ "(id integer primary key,tablename text,type text,"
				+ "lastupdatetime text,flag text)");
		
		// SQLite accepts declared types such as int(11) and varchar(50) through type affinity, but
		// does not enforce their lengths; it does enforce NOT NULL.
		db.execSQL("CREATE TABLE if not exists configdata ( "
                + "id int(11)  primary key," +
                        " code varchar(50) NOT NULL," +
                        " name varchar(50) NOT NULL ," +
                        " type varchar(32) NOT NULL ," +
                        " parent_code varchar(50),"+
                        "status tinyint(1) NOT NULL ," +
                        "create_time datetime DEFAULT NULL, " +
                        "update_time datetime DEFAULT NULL ," +
                        " create_by int(11) NOT NULL,"+
                        "update_by int(11) NOT NULL )");
		
		
		// Unlike the other tables this one has no "if not exists". That is enough because onCreate
		// runs only when the file has no schema version yet.
		db.execSQL("CREATE TABLE "+TABLE_CATEGORY_CONFIG+" "+
		 " (id int(11) primary key," +
		 "category_code varchar(45) ,"+
		 "name varchar(50) NOT NULL," +
		 "level varchar(20) NOT NULL ," +
	     "eid int(11) ,"+
	     "img_url text,"+
		 "pid int(11) NOT NULL, " +
		 "create_time datetime DEFAULT NULL ," +
		 "update_time datetime DEFAULT NULL ," +
		 "status tinyint(1) NOT NULL," +
		 "create_by int(11) NOT NULL," +
		 "update_by int(11) NOT NULL," +
		 "order_by int(2))");
		
		db.execSQL("CREATE TABLE if not exists "+T_BANNER_MANGER+" ( "
                + "id int(11)  primary key," +
                        " image_url varchar(128) NOT NULL," +
                        " banner_type int(1) NOT NULL ," +
                        " seq_num int(2) NOT NULL ," +
                        " description varchar(64),"+
                        " status int(1) NOT NULL ," +
                        " create_time datetime DEFAULT NULL, " +
                        "update_time datetime DEFAULT NULL ," +
                        " create_by int(11) NOT NULL,"+
                        " update_by int(11) NOT NULL )");
		
	}

	/**
	 * Empty, so a higher version would leave existing tables unchanged; DbOperator always passes
	 * version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
