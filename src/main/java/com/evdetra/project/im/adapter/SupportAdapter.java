package com.evdetra.project.im.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.bean.SupportInfo;

import java.util.List;

/**
 * Lists support staff as "org:name" with a checkbox. It reuses the expert item layout.
 */
public class SupportAdapter extends BaseQuickAdapter<SupportInfo.DataBean> {

    public SupportAdapter(List<SupportInfo.DataBean> data) {
        super(R.layout.item_expert, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final SupportInfo.DataBean bean) {
        baseViewHolder.setText(R.id.tv_name, bean.ORG_NAME + ":" + bean.STAFF_NAME);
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
