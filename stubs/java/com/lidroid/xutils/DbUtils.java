// Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils): reads rows of the app's own SQLite file into objects,
// setting each field named like a column (String, int, long, double, boolean).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final Context mContext;
    private final String mDbName;

    private DbUtils(Context context, String dbName) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDbName = dbName;
    }

    /**
     * Builds a new instance on each call; xUtils keeps one DbUtils per database name in a map and
     * reuses it.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context, dbName);
    }

    /** Returns null when the table does not exist. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{selector.getTableName()});
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                return null;
            }
            Class<T> type = (Class<T>) selector.getEntityType();
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<T> list = new ArrayList<T>();
            cursor = db.rawQuery(selector.toString(), selector.getArgs());
            while (cursor.moveToNext()) {
                T entity = ctor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = findField(type, cursor.getColumnName(i));
                    if (field != null && !cursor.isNull(i)) {
                        setField(entity, field, cursor, i);
                    }
                }
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static void setField(Object entity, Field field, Cursor cursor, int i) throws IllegalAccessException {
        field.setAccessible(true);
        // Only these five kinds are set here, by exact field name; xUtils also converts types such
        // as Date, float and byte[] and maps names given by @Column.
        Class<?> t = field.getType();
        if (t == String.class) {
            field.set(entity, cursor.getString(i));
        } else if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(i));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(i));
        } else if (t == double.class || t == Double.class) {
            field.set(entity, cursor.getDouble(i));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(entity, cursor.getInt(i) != 0);
        }
    }
}
