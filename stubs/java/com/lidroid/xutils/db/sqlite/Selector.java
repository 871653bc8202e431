// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector): one WHERE condition and an ORDER BY.
// toString() gives the SQL with a ? for the value, getArgs() the value.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.annotation.Table;

public class Selector {
    private final Class<?> mEntityType;
    private String mWhere;
    private Object mValue;
    private String mOrderBy;

    private Selector(Class<?> entityType) {
        mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Keeps a single condition with a ? placeholder whose value comes separately from getArgs();
     * there is no and()/or() here to add more, as xUtils' Selector has.
     */
    public Selector where(String columnName, String op, Object value) {
        mWhere = columnName + " " + op + " ?";
        mValue = value;
        return this;
    }

    public Selector orderBy(String columnName) {
        mOrderBy = columnName;
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    public String getTableName() {
        Table table = mEntityType.getAnnotation(Table.class);
        return table != null ? table.name() : mEntityType.getSimpleName();
    }

    public String[] getArgs() {
        return mWhere == null ? new String[0] : new String[]{String.valueOf(mValue)};
    }

    @Override
    public String toString() {
        return "SELECT * FROM \"" + getTableName() + "\"" + (mWhere == null ? "" : " WHERE " + mWhere)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy);
    }
}
