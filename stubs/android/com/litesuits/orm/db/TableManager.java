// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: tables of entity classes.
package com.litesuits.orm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps a class to a table: one column per field (own and inherited) except static, transient
 * and @Ignore fields and fields of types SQLite cannot hold. The @PrimaryKey field becomes an
 * INTEGER PRIMARY KEY AUTOINCREMENT. Tables are made on first save.
 */
public class TableManager {
    private final Set<String> created = new HashSet<>();
    private boolean loaded;

    public static String tableName(Class<?> c) {
        Table t = c.getAnnotation(Table.class);
        return t != null ? t.value() : c.getSimpleName();
    }

    /** The stored fields of c, primary key first. */
    public static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (f.isAnnotationPresent(PrimaryKey.class)) list.add(0, f);
                else list.add(f);
            }
        }
        return list;
    }

    /** INTEGER, REAL, TEXT or BLOB for the Java type, null if it cannot be stored. */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class
                || t == boolean.class || t == Integer.class || t == Long.class
                || t == Short.class || t == Byte.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) return "TEXT";
        return t == byte[].class ? "BLOB" : null;
    }

    public synchronized boolean isSQLTableCreated(String tableName) {
        return created.contains(tableName);
    }

    public synchronized void load(SQLiteDatabase db) {
        if (loaded) return;
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            while (c.moveToNext()) created.add(c.getString(0));
        } finally {
            c.close();
        }
        loaded = true;
    }

    public synchronized void reset() {
        created.clear();
        loaded = false;
    }

    public synchronized void createTable(SQLiteDatabase db, Class<?> c, boolean debug) {
        String name = tableName(c);
        // An existing table is never changed in this stub; LiteOrm adds columns for new fields.
        if (created.contains(name)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        List<Field> cols = columns(c);
        for (int i = 0; i < cols.size(); i++) {
            Field f = cols.get(i);
            if (i > 0) sql.append(", ");
            sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
            if (f.isAnnotationPresent(PrimaryKey.class)) sql.append(" PRIMARY KEY AUTOINCREMENT");
        }
        String s = sql.append(')').toString();
        if (debug) android.util.Log.d("LiteOrm", s);
        db.execSQL(s);
        created.add(name);
    }
}
