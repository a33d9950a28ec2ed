/*
 * Keeps list rows in a shared Object list that subclasses render, replacing or appending data on
 * request and then refreshing the bound list view.
 */
package com.zenronix.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 alObjects 中，子类实现 getView 等方法。
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Object> alObjects = new ArrayList<Object>();
    protected AbsListView absListView;

    public void setAbsListView(AbsListView absListView) {
        this.absListView = absListView;
    }

    /**
     * 设置数据并刷新列表。
     *
     * @param list    新数据；为 null 时只刷新
     * @param isClear true 时先清空原数据（替换），false 时追加在后面
     */
    public void setList(List<?> list, boolean isClear) {
        // alObjects is protected, so a subclass may have set it to null; it is recreated before
        // use.
        if (alObjects == null) {
            alObjects = new ArrayList<Object>();
        }
        // Passing the adapter's own list skips the clear and copy, which with isClear would empty
        // it before addAll; only the refresh runs.
        if (list != alObjects) {
            if (isClear) {
                alObjects.clear();
            }
            if (list != null) {
                alObjects.addAll(list);
            }
        }
        notifyDataSetChanged();
    }
}
