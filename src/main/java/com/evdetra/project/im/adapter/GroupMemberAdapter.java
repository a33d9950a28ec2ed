/*
 * Shows group members, one item_type row per member. Each member's staff_name is written into the
 * tvType view when BaseQuickAdapter binds the row in convert.
 */
package com.evdetra.project.im.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.bean.GroupMemberInfo;

import java.util.List;

public class GroupMemberAdapter extends BaseQuickAdapter<GroupMemberInfo.DataBean> {
    public GroupMemberAdapter(List<GroupMemberInfo.DataBean> data) {
        super(R.layout.item_type, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GroupMemberInfo.DataBean bean) {
        baseViewHolder.setText(R.id.tvType, bean.staff_name);
    }
}
