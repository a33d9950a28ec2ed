package com.evdetra.project.im.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.bean.ExpertListInfo;

import java.util.List;

/**
 * Lists experts as "department:name" with a checkbox. The check state lives in each bean.
 */
public class ExpertAdapter extends BaseQuickAdapter<ExpertListInfo.DataBean> {

    public ExpertAdapter(List<ExpertListInfo.DataBean> data) {
        super(R.layout.item_expert, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final ExpertListInfo.DataBean bean) {
        baseViewHolder.setText(R.id.tv_name, bean.DEPARTMENT + ":" + bean.STAFF_NAME);
        final CheckBox checkBox = baseViewHolder.getView(R.id.cb);
        // The box is drawn from bean.isChecked, and the listener writes each change back to the
        // bean, so the selection survives view recycling. The recycled view's listener is dropped
        // first, so drawing the box does not write into the bean the view showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(bean.isChecked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.isChecked = isChecked;
            }
        });
    }
}
