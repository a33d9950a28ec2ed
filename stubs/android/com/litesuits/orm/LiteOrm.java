// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: stores the annotated IM
// entity classes in SQLite (save, query, update by columns, delete).
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One SQLite database file (see DataBaseConfig). Objects are saved as rows of the table of
 * their class (TableManager); a new row gets its AUTO_INCREMENT key written back into the
 * object. Queries on a table never saved to return nothing.
 */
public class LiteOrm {
    private static LiteOrm single;

    private final DataBaseConfig config;
    private final File file;
    private final TableManager tableManager = new TableManager();
    private SQLiteDatabase db;

    private LiteOrm(DataBaseConfig config) {
        this.config = config;
        this.file = config.dbName.contains(File.separator) ? new File(config.dbName)
                : config.context.getDatabasePath(config.dbName);
    }

    /** The database of config; a previously opened one of another file is closed. */
    public static synchronized LiteOrm newSingleInstance(DataBaseConfig config) {
        LiteOrm orm = new LiteOrm(config);
        if (single != null && single.file.equals(orm.file)) return single;
        if (single != null) single.close();
        single = orm;
        return orm;
    }

    public TableManager getTableManager() {
        open();
        return tableManager;
    }

    public synchronized long save(Object entity) {
        SQLiteDatabase d = open();
        tableManager.createTable(d, entity.getClass(), config.debugged);
        String table = TableManager.tableName(entity.getClass());
        ContentValues cv = new ContentValues();
        Field key = null;
        try {
            for (Field f : TableManager.columns(entity.getClass())) {
                Object v = f.get(entity);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                    // A null or 0 key is left out so SQLite assigns one, whatever the AssignType;
                    // LiteOrm leaves a BY_MYSELF key to the caller.
                    if (v == null || ((Number) v).longValue() == 0) continue;
                }
                put(cv, f.getName(), v);
            }
            debug("REPLACE INTO " + table + " " + cv);
            long id = d.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            if (id != -1 && key != null) {
                if (key.getType() == int.class || key.getType() == Integer.class) key.set(entity, (int) id);
                else key.set(entity, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves every element in one transaction; returns how many were written. */
    public synchronized int save(Collection<?> entities) {
        SQLiteDatabase d = open();
        int n = 0;
        d.beginTransaction();
        try {
            for (Object o : entities) {
                if (save(o) != -1) n++;
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        return n;
    }

    public <T> ArrayList<T> query(Class<T> clazz) {
        return query(new QueryBuilder<>(clazz));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        ArrayList<T> list = new ArrayList<>();
        if (!getTableManager().isSQLTableCreated(qb.getTableName())) return list;
        Cursor c = raw(qb.toSql(false), qb.getArgs());
        try {
            Class<T> clazz = qb.getQueryClass();
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> cols = TableManager.columns(clazz);
            while (c.moveToNext()) {
                T t = ctor.newInstance();
                for (Field f : cols) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(t, read(c, i, f.getType()));
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized long queryCount(QueryBuilder qb) {
        if (!getTableManager().isSQLTableCreated(qb.getTableName())) return 0;
        Cursor c = raw(qb.toSql(true), qb.getArgs());
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Sets the columns of cv on every row matching where; returns the number of rows. */
    public synchronized int update(WhereBuilder where, ColumnsValue cv, ConflictAlgorithm algorithm) {
        String table = TableManager.tableName(where.tableClass);
        if (!getTableManager().isSQLTableCreated(table)) return 0;
        ContentValues values = new ContentValues();
        for (int i = 0; i < cv.columns.length; i++) put(values, cv.columns[i], cv.values[i]);
        debug("UPDATE " + table + " SET " + values + " WHERE " + where.where);
        return open().updateWithOnConflict(table, values, where.where, args(where.whereArgs),
                algorithm.sqliteCode);
    }

    public synchronized int delete(WhereBuilder where) {
        String table = TableManager.tableName(where.tableClass);
        if (!getTableManager().isSQLTableCreated(table)) return 0;
        debug("DELETE FROM " + table + " WHERE " + where.where);
        return open().delete(table, where.where, args(where.whereArgs));
    }

    /** Deletes the row of entity, found by its primary key. */
    public synchronized int delete(Object entity) {
        List<Field> cols = TableManager.columns(entity.getClass());
        if (cols.isEmpty() || !cols.get(0).isAnnotationPresent(PrimaryKey.class)) return 0;
        try {
            Field key = cols.get(0);
            return delete(new WhereBuilder(entity.getClass(), key.getName() + "=?",
                    new Object[]{key.get(entity)}));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes all rows of the table of clazz. */
    public synchronized <T> int delete(Class<T> clazz) {
        return delete(new WhereBuilder(clazz, null, null));
    }

    public synchronized int delete(Collection<?> entities) {
        SQLiteDatabase d = open();
        int n = 0;
        d.beginTransaction();
        try {
            for (Object o : entities) n += delete(o);
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        return n;
    }

    /** Closes and deletes the database file; the next call starts a new, empty one. */
    public synchronized boolean deleteDatabase() {
        close();
        return SQLiteDatabase.deleteDatabase(file);
    }

    private synchronized SQLiteDatabase open() {
        if (db == null || !db.isOpen()) {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            int old = db.getVersion();
            if (old != config.dbVersion) {
                if (old != 0 && config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, old, config.dbVersion);
                }
                db.setVersion(config.dbVersion);
            }
            tableManager.reset();
            tableManager.load(db);
        }
        return db;
    }

    private synchronized void close() {
        if (db != null) db.close();
        db = null;
        tableManager.reset();
    }

    private Cursor raw(String sql, Object[] args) {
        debug(sql);
        return open().rawQuery(sql, args(args));
    }

    private void debug(String sql) {
        if (config.debugged) Log.d("LiteOrm", sql);
    }

    private static String[] args(Object[] values) {
        String[] s = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            s[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0")
                    : v instanceof Enum ? ((Enum<?>) v).name() : String.valueOf(v);
        }
        return s;
    }

    private static void put(ContentValues cv, String col, Object v) {
        if (v == null) cv.putNull(col);
        else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
        else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            cv.put(col, ((Number) v).intValue());
        } else if (v instanceof Long) cv.put(col, (Long) v);
        else if (v instanceof Float || v instanceof Double) cv.put(col, ((Number) v).doubleValue());
        else if (v instanceof byte[]) cv.put(col, (byte[]) v);
        else if (v instanceof Enum) cv.put(col, ((Enum<?>) v).name());
        else cv.put(col, String.valueOf(v));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        if (t == byte[].class) return c.getBlob(i);
        if (t.isEnum()) return Enum.valueOf((Class<Enum>) t, c.getString(i));
        return c.getString(i);
    }
}
