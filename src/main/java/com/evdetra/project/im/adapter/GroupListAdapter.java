/*
 * Binds each group entry's group_name into the tvTitle view of an item_message row.
 * BaseQuickAdapter inflates the layout and calls convert for each row it binds.
 */
package com.evdetra.project.im.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.bean.GroupListInfo;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<GroupListInfo.DataBean> {
    public GroupListAdapter(List<GroupListInfo.DataBean> data) {
        super(R.layout.item_message, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupListInfo.DataBean bean) {
        baseViewHolder.setText(R.id.tvTitle, bean.group_name);
    }
}
