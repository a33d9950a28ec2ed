// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: SELECT builder.
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.TableManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds "SELECT ... FROM table [WHERE ...] [ORDER BY ...] [LIMIT start,length]". */
public class QueryBuilder<T> {
    private final Class<T> clazz;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();
    private String limit;

    public QueryBuilder(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getQueryClass() {
        return clazz;
    }

    public String getTableName() {
        return TableManager.tableName(clazz);
    }

    /** Replaces the WHERE clause. */
    public QueryBuilder<T> where(String clause, Object... whereArgs) {
        where.setLength(0);
        args.clear();
        return whereAppend(clause, whereArgs);
    }

    public QueryBuilder<T> whereAppend(String clause, Object... whereArgs) {
        where.append(clause);
        if (whereArgs != null) args.addAll(Arrays.asList(whereArgs));
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        where.append(" AND ");
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        if (orderBy.length() > 0) orderBy.append(", ");
        orderBy.append(column).append(" DESC");
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        limit = start + "," + length;
        return this;
    }

    public Object[] getArgs() {
        return args.toArray();
    }

    /** The SQL text; count selects COUNT(*) instead of the rows. */
    public String toSql(boolean count) {
        StringBuilder sql = new StringBuilder("SELECT ").append(count ? "COUNT(*)" : "*")
                .append(" FROM ").append(getTableName());
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        if (!count && orderBy.length() > 0) sql.append(" ORDER BY ").append(orderBy);
        if (!count && limit != null) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }
}
