// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: columns to update.
package com.litesuits.orm.db.model;

/** New values for the named columns, index for index. */
public class ColumnsValue {
    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }
}
