// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: database settings.
package com.litesuits.orm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * dbName is a file name in the app's database folder, or an absolute path. When the stored
 * version differs from dbVersion, onUpdateListener (if any) is told before the new one is kept.
 * debugged logs every SQL statement.
 */
public class DataBaseConfig {
    public final Context context;
    public String dbName = "liteorm.db";
    public int dbVersion = 1;
    public boolean debugged;
    public OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
