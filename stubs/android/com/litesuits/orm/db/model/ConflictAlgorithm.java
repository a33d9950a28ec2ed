// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: SQL conflict clause.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

/** What an UPDATE does when it breaks a constraint. */
public enum ConflictAlgorithm {
    Replace(SQLiteDatabase.CONFLICT_REPLACE);

    public final int sqliteCode;

    ConflictAlgorithm(int sqliteCode) {
        this.sqliteCode = sqliteCode;
    }
}
