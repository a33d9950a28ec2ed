/*
 * Maps plain objects to SQLite tables by reflection through one shared instance. Each class gets a
 * table named by its simple name, with one column per storable field from its whole class chain.
 * The first time a class is used, checkTable creates its table and adds any missing columns, and
 * columns caches the field map that toValues, read and the id logic share. Writes turn fields into
 * ContentValues, while reads build objects with a no-arg constructor and fill fields from matching
 * cursor columns. The field named id is the key, and it is auto-assigned when it is an int or long
 * left at 0 or null.
 */
package com.zenronix.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用反射把普通 VO 存进 SQLite：每个类一张表（表名为类的简单名），
 * 列为 String / 数值 / boolean 字段，字段 id 为主键（String id 由调用方给出，整型 id 自增）。
 * where、orderBy 为调用方拼好的 SQL 片段。
 */
public class FinalDb {

    private static final String DB_NAME = "zenronix_final.db";
    private static final String ID = "id";
    private static FinalDb instance;

    private final SQLiteDatabase db;
    /**
     * Classes whose table was already created and patched in this process; checkTable returns
     * early for them.
     */
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();
    /**
     * Per class, the storable fields keyed by name, in column order.
     */
    private final Map<Class<?>, Map<String, Field>> columnCache = new LinkedHashMap<Class<?>, Map<String, Field>>();

    private FinalDb(Context context) {
        // The application context is preferred so the shared helper does not keep the passed
        // activity referenced.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // 表在第一次用到某个类时建立
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        db = helper.getWritableDatabase();
    }

    public static synchronized FinalDb create(Context context) {
        if (instance == null) {
            instance = new FinalDb(context);
        }
        return instance;
    }

    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        ContentValues values = toValues(entity, true);
        Field idField = columns(clazz).get(ID);
        // An integer id that is null or 0 counts as unset; the type check runs first, so the
        // Number cast in isUnsetId only sees int or long values.
        boolean autoId = idField != null && isIntegerType(idField.getType()) && isUnsetId(get(idField, entity));
        if (autoId) {
            // Dropping the id lets SQLite's AUTOINCREMENT pick the key.
            values.remove(ID);
        }
        // CONFLICT_REPLACE turns a save with an existing id into a replacement of that row.
        long rowId = db.insertWithOnConflict(tableName(clazz), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (autoId && rowId != -1) {
            // The generated row id is written back, e.g. the first save into a fresh table sets id
            // to 1; on -1 the entity is left as is.
            setNumber(idField, entity, rowId);
        }
    }

    /** 按主键 id 更新。 */
    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        Field idField = requireId(clazz);
        checkTable(clazz);
        // The values exclude id, so the key never changes; the id is bound in its String.valueOf
        // form.
        db.update(tableName(clazz), toValues(entity, false), ID + " = ?",
                new String[] {String.valueOf(get(idField, entity))});
    }

    /** 更新满足 where 的所有行（不改主键）。 */
    public void update(Object entity, String where) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        // Overwrites every non-id column of each matching row, nulls included; a blank where
        // updates all rows.
        db.update(tableName(clazz), toValues(entity, false), emptyToNull(where), null);
    }

    /** 按主键 id 删除。 */
    public void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        deleteById(clazz, get(requireId(clazz), entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        requireId(clazz);
        checkTable(clazz);
        db.delete(tableName(clazz), ID + " = ?", new String[] {String.valueOf(id)});
    }

    public <T> T findById(Object id, Class<T> clazz) {
        requireId(clazz);
        // Returns the first match or null when no row has this id.
        List<T> list = query(clazz, ID + " = ?", new String[] {String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return query(clazz, where, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        return query(clazz, where, null, orderBy);
    }

    /**
     * Creates the table if needed, then builds one object per row; a table with no rows gives an
     * empty list.
     */
    private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
        checkTable(clazz);
        ArrayList<T> result = new ArrayList<T>();
        // A blank where or orderBy becomes null, meaning no filter and the default order.
        Cursor cursor = db.query(tableName(clazz), null, emptyToNull(where), args, null, null, emptyToNull(orderBy));
        try {
            Map<String, Field> cols = columns(clazz);
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                for (Map.Entry<String, Field> col : cols.entrySet()) {
                    int index = cursor.getColumnIndex(col.getKey());
                    // Columns absent from the cursor are skipped, leaving the field at its
                    // constructor value.
                    if (index >= 0) {
                        read(cursor, index, col.getValue(), entity);
                    }
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---- 表结构 ----

    private static String tableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    /**
     * Synchronized together with columns so two threads cannot build or patch the same table at
     * once.
     */
    private synchronized void checkTable(Class<?> clazz) {
        if (checkedTables.contains(clazz)) {
            return;
        }
        Map<String, Field> cols = columns(clazz);
        // E.g. fields int id, String title and double score give CREATE TABLE IF NOT EXISTS Note
        // (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, score REAL) for a class Note.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> col : cols.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnDef(col.getKey(), col.getValue()));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        // 类新增字段时补列
        Set<String> existing = new HashSet<String>();
        // table_info lists the existing columns, so fields added to the class after the table was
        // made get an ALTER TABLE ADD COLUMN.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName(clazz) + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, Field> col : cols.entrySet()) {
            // id is never added this way, as SQLite cannot add a primary key column through ALTER
            // TABLE.
            if (!existing.contains(col.getKey()) && !ID.equals(col.getKey())) {
                db.execSQL("ALTER TABLE " + tableName(clazz) + " ADD COLUMN " + columnDef(col.getKey(), col.getValue()));
            }
        }
        // The class is marked only after every statement succeeded, so a failure is retried on the
        // next call.
        checkedTables.add(clazz);
    }

    private static String columnDef(String name, Field field) {
        Class<?> type = field.getType();
        String sqlType;
        // char maps to TEXT, float and double to REAL, and everything else, including boolean and
        // Date, to INTEGER.
        if (type == String.class || type == char.class || type == Character.class) {
            sqlType = "TEXT";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            sqlType = "REAL";
        } else {
            sqlType = "INTEGER";
        }
        if (ID.equals(name)) {
            // An int or long id becomes INTEGER PRIMARY KEY AUTOINCREMENT; any other id keeps its
            // SQL type, e.g. a String id becomes TEXT PRIMARY KEY.
            return name + (isIntegerType(type) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType + " PRIMARY KEY");
        }
        return name + " " + sqlType;
    }

    /** 可存储的字段：非 static、非 transient，类型为 String、基本类型及其包装类、java.util.Date。 */
    private synchronized Map<String, Field> columns(Class<?> clazz) {
        Map<String, Field> cols = columnCache.get(clazz);
        if (cols != null) {
            return cols;
        }
        cols = new LinkedHashMap<String, Field>();
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            // Inserting at the front orders the chain base class first, so base fields lead; a
            // subclass field with a name already taken replaces the Field but keeps the earlier
            // position.
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Synthetic fields are skipped as well, so only declared data becomes a column.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !isStorable(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                cols.put(f.getName(), f);
            }
        }
        columnCache.put(clazz, cols);
        return cols;
    }

    private Field requireId(Class<?> clazz) {
        Field f = columns(clazz).get(ID);
        if (f == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no id field");
        }
        return f;
    }

    private static boolean isStorable(Class<?> t) {
        return t == String.class || t.isPrimitive() || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Boolean.class || t == Float.class || t == Double.class
                || t == Character.class || t == java.util.Date.class;
    }

    private static boolean isIntegerType(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static boolean isUnsetId(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    // ---- 取值 / 赋值 ----

    private ContentValues toValues(Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> col : columns(entity.getClass()).entrySet()) {
            if (!withId && ID.equals(col.getKey())) {
                continue;
            }
            Object v = get(col.getValue(), entity);
            String name = col.getKey();
            // Nulls become SQL NULL; Float and Double are tested before Number so decimals are not
            // cut to long, booleans become 1 or 0, chars one-letter strings and dates epoch
            // milliseconds.
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof String) {
                values.put(name, (String) v);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(name, ((Number) v).longValue());
            } else if (v instanceof Character) {
                values.put(name, v.toString());
            } else if (v instanceof java.util.Date) {
                values.put(name, ((java.util.Date) v).getTime());
            }
        }
        return values;
    }

    /**
     * Reverses toValues for one cell, choosing the conversion by the field's declared type.
     */
    private static void read(Cursor c, int i, Field f, Object entity) {
        Class<?> t = f.getType();
        boolean isNull = c.isNull(i);
        try {
            if (t == String.class) {
                f.set(entity, isNull ? null : c.getString(i));
            } else if (t == boolean.class) {
                // A null cell reads as false for a primitive boolean.
                f.setBoolean(entity, !isNull && c.getLong(i) != 0);
            } else if (t == Boolean.class) {
                f.set(entity, isNull ? null : c.getLong(i) != 0);
            } else if (t == char.class || t == Character.class) {
                String s = isNull ? null : c.getString(i);
                // A null or empty cell leaves a char field unchanged.
                if (s != null && s.length() > 0) {
                    f.set(entity, s.charAt(0));
                }
            } else if (t == java.util.Date.class) {
                f.set(entity, isNull ? null : new java.util.Date(c.getLong(i)));
            } else if (!isNull) {
                // Reached only for non-null numeric cells; a null leaves the field at its
                // constructor value, since primitives cannot hold null.
                if (t == float.class || t == Float.class) {
                    f.set(entity, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, c.getDouble(i));
                } else {
                    setNumber(f, entity, c.getLong(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setNumber(Field f, Object entity, long v) {
        Class<?> t = f.getType();
        try {
            // Narrowing casts keep only the low bits, e.g. 70000 stored into a short becomes 4464;
            // field types not listed are left unchanged.
            if (t == int.class || t == Integer.class) {
                f.set(entity, (int) v);
            } else if (t == long.class || t == Long.class) {
                f.set(entity, v);
            } else if (t == short.class || t == Short.class) {
                f.set(entity, (short) v);
            } else if (t == byte.class || t == Byte.class) {
                f.set(entity, (byte) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            // Requires a no-arg constructor of any visibility; without one, every read of the
            // class fails with IllegalStateException.
            java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }

    private static String emptyToNull(String s) {
        // Whitespace-only text also counts as absent.
        return s == null || s.trim().length() == 0 ? null : s;
    }
}
