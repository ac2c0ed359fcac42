// Stand-in for xUtils' Selector (not served by any registry), written for this app: a query on one
// entity's table; values go to the database as parameters, never into the SQL text.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;
    private int limit = -1;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** columnName op ?, e.g. where("cId", "=", 5); further calls are joined with AND. */
    public Selector where(String columnName, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = " ORDER BY \"" + columnName + "\"" + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getSql() {
        return "SELECT * FROM \"" + DbUtils.tableName(entityType) + "\"" + where + (orderBy == null ? "" : orderBy)
                + " LIMIT " + limit + " OFFSET " + offset;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
