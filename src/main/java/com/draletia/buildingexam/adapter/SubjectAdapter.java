/*
 * Binds each usable subject's title, with "(试用)" appended for trial ones, and colours the selected
 * row with the primary colour and the rest with color_3.
 */
package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.SubjectBean;

import java.util.List;

/**
 * The usable subjects (bought or in trial) in the side menu; the selected one is highlighted.
 */
public class SubjectAdapter extends BaseQuickAdapter<SubjectBean.Subject, BaseViewHolder> {
    /**
     * Defaults to 0, so the first row is highlighted until the owner sets another.
     */
    private int selPosition;

    public SubjectAdapter(@Nullable List<SubjectBean.Subject> data) {
        super(R.layout.item_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectBean.Subject item) {
        helper.setText(R.id.tv_title, item.isTest ? item.title + "(试用)" : item.title);
        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setTextColor(ContextCompat.getColor(mContext, helper.getLayoutPosition() == selPosition ? R.color.colorPrimary : R.color.color_3));
    }

    /**
     * Only stores the index. Rows recolour on their next bind, so the caller must refresh the
     * list.
     */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    public int getSelPosition() {
        return selPosition;
    }
}
