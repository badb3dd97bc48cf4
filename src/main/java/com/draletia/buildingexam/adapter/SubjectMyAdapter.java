/*
 * Lists the user's bought subjects by title alone, reusing item_subject without the trial mark or
 * highlight that SubjectAdapter adds.
 */
package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.SubjectBean;

import java.util.List;

/**
 * The user's bought subjects.
 */
public class SubjectMyAdapter extends BaseQuickAdapter<SubjectBean.Subject, BaseViewHolder> {

    public SubjectMyAdapter(@Nullable List<SubjectBean.Subject> data) {
        super(R.layout.item_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectBean.Subject item) {
        helper.setText(R.id.tv_title, item.title);
    }
}
