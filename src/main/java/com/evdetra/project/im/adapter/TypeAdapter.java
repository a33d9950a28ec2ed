/*
 * Lists types in item_type rows, the same layout GroupMemberAdapter uses. Each entry's ASK_NAME
 * becomes the tvType text when BaseQuickAdapter calls convert for the row.
 */
package com.evdetra.project.im.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.bean.TypeInfo;

import java.util.List;

public class TypeAdapter extends BaseQuickAdapter<TypeInfo.DataBean>{
    public TypeAdapter(List<TypeInfo.DataBean> data) {
        super(R.layout.item_type, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TypeInfo.DataBean bean) {
        baseViewHolder.setText(R.id.tvType, bean.ASK_NAME);
    }
}
