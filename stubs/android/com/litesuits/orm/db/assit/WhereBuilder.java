// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: WHERE clause of a table.
package com.litesuits.orm.db.assit;

/** A WHERE clause with '?' placeholders and its arguments, for the table of a class. */
public class WhereBuilder {
    public final Class<?> tableClass;
    public final String where;
    public final Object[] whereArgs;

    public WhereBuilder(Class<?> tableClass, String where, Object[] whereArgs) {
        this.tableClass = tableClass;
        this.where = where;
        this.whereArgs = whereArgs == null ? new Object[0] : whereArgs;
    }
}
