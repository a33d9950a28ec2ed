package com.zenronix.easeim.db;

import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.api.ImApplication;
import com.zenronix.easeim.util.CacheUtil;

import java.util.List;

/**
 * im db
 */
public class ImDb {
    private static LiteOrm liteOrm;
    private static ImDb imDb = null;
    /**
     * Starts empty so the first non-empty user id always counts as a switch.
     */
    private static String lastUserId = "";//判断是否在本次打开应用内切换了用户身份


    /**
     * One instance per user id. When the id changes, the instance is rebuilt so initDb reopens the
     * database at the path from CacheUtil. An empty user id keeps whatever instance already
     * exists.
     */
    public static synchronized ImDb getInstance() {
        String userID = ImClient.getImUser().getUserId();
        if (!TextUtils.isEmpty(userID) && !lastUserId.equals(userID)) {
            imDb = null;
            lastUserId = userID;
        }
        if (null == imDb) {
            imDb = new ImDb();
        }
        return imDb;
    }

    //构造函数
    public ImDb() {
        initDb();
    }

    private void initDb() {
        // 1.创建数据库配置
        DataBaseConfig config = new DataBaseConfig(ImApplication.getContext());
        // 2.自定义存放数据路径,修改数据库名
        config.dbName = CacheUtil.getDbPath(ImApplication.getContext());
        // 3.开启调试模式
        config.debugged = true;
        // 4.设置数据新版本
        config.dbVersion = 1;
        // 5.设置数据库更新监听
        config.onUpdateListener = null;// 数据库版本更新监听
        // liteOrm is static, so every new ImDb replaces the handle that all instances share.
        liteOrm = LiteOrm.newSingleInstance(config);
    }

    /**
     * 检查表是否存在
     */
    public <T> boolean checkTableExist(Class<T> cla) {
        QueryBuilder<T> queryBuilder = new QueryBuilder<>(cla);
        return liteOrm.getTableManager().isSQLTableCreated(queryBuilder.getTableName());
    }

    /**
     * 插入
     *
     * @param t
     * @return
     */
    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * 插入多个
     *
     * @param list
     */
    public <T> void insertAll(List<T> list) {
        liteOrm.save(list);
    }

    /**
     * 查询 某个表 全部数据
     *
     * @param cla
     * @param <T>
     * @return
     */
    public <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.query(cla);
    }

    /**
     * 查询 某个表 某个字段属性的 全部数据
     *
     * @param cla
     * @param field 字段
     * @param value 字段值
     * @param <T>
     * @return
     */
    public <T> List<T> getQueryByWhere(Class<T> cla, String field, String value) {
        // The field name is concatenated into the SQL and only the value is bound, so field must
        // be a known column name.
        return liteOrm.<T>query(new QueryBuilder<T>(cla).where(field + "=?", value));
    }

    /**
     * 查询 某个表 某个字段属性的 某个范围数据
     *
     * @param cla
     * @param equalField  字段
     * @param equalValue  字段值
     * @param startIndex  start
     * @param length      length
     * @param orededField 排序值字段并降序
     * @param <T>
     * @return
     */
    public <T> List<T> getQueryByWhereLength(Class<T> cla, String equalField, String equalValue, int startIndex, int length, String orededField) {
        // Newest first by orededField, then skips startIndex rows and takes up to length rows. For
        // example, startIndex 20 and length 20 return the 21st to 40th newest rows.
        return liteOrm.<T>query(
                new QueryBuilder<T>(cla)
                        .where(equalField + "=?", equalValue)
                        .appendOrderDescBy(orededField)
                        .limit(startIndex, length)
        );
    }

    /**
     * 获取条件 查询 某个表 的 条目数
     *
     * @param cla
     * @param fields 字段名数组
     * @param values 字段值对应数组
     * @param <T>
     * @return
     */
    public <T> int getCountByWhere(Class<T> cla, String[] fields, Object[] values) {
        // The fields are joined with AND, and values must line up with fields index for index.
        // With fields {"withId","isRead"} this builds "withId=? AND isRead=?".
        QueryBuilder queryBuilder = new QueryBuilder<>(cla);
        int length = fields.length;
        for (int i = 0; i < length; i++) {
            // A single field uses where, which starts a new clause. With several fields, every
            // field but the last is followed by AND.
            if (length == 1) {
                queryBuilder.where(fields[i] + "=?", values[i]);
            } else if (i == length - 1) {
                queryBuilder.whereAppend(fields[i] + "=?", values[i]);
            } else {
                queryBuilder.whereAppend(fields[i] + "=?", values[i]).whereAppendAnd();
            }
        }
        return (int) liteOrm.queryCount(queryBuilder);
    }

    /**
     * 更新单个数据
     * @param cla
     * @param t
     * @param key
     * @param equalValue
     */
    public <T> void update(Class<T> cla, T t, String key, Object equalValue) {
        if (checkTableExist(cla)) {
            List<T> old_t = liteOrm.<T>query(new QueryBuilder<T>(cla).where(key + "=?", equalValue));
            if (old_t == null || old_t.size() == 0) {
                //TODO ...add方法
                insert(t);
            } else {
                //TODO ...update方法
                deleteList(old_t);
                insert(t);
            }
        } else {
            //TODO ...add方法
            insert(t);
        }
    }

    /**
     * 更新序列数据
     * @param where
     * @param cv
     */
    public <T> void update(WhereBuilder where, ColumnsValue cv) {
        // Sets cv's columns on every row matching where, using the REPLACE conflict strategy.
        liteOrm.update(where, cv, ConflictAlgorithm.Replace);
    }

    /**
     * 按条件删除
     *
     * @param where
     * @param <T>
     */
    public <T> void deleteByWhere(WhereBuilder where) {
        liteOrm.delete(where);
    }

    /**
     * 删除 数据
     *
     * @param t
     * @param <T>
     */
    public <T> void delete(T t) {
        liteOrm.delete(t);
    }

    /**
     * 删除 表
     *
     * @param cla
     * @param <T>
     */
    public <T> void delete(Class<T> cla) {
        liteOrm.delete(cla);
    }

    /**
     * 删除 数据 列表
     *
     * @param list
     * @param <T>
     */
    public <T> void deleteList(List<T> list) {
        liteOrm.delete(list);
    }

    /**
     * 删除数据库
     */
    public void deleteDatabase() {
        liteOrm.deleteDatabase();
    }
}
