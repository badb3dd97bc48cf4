package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.ChapterListBean;

import java.util.List;

/**
 * Chapter tree of past papers, mock exams or predictions. A chapter with children expands and
 * collapses on tap; a leaf chapter is left to the owner's item click.
 */
public class QuestionTypeMultiAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public QuestionTypeMultiAdapter(@Nullable List<MultiItemEntity> data) {
        super(data);
        addItemType(ChapterMultiChooseAdapter.TYPE_HEADER, R.layout.item_check_for_chapter_header);
        addItemType(ChapterMultiChooseAdapter.TYPE_CONTENT, R.layout.item_check_for_chapter_header);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity entity) {
        ChapterListBean.Chapter item = (ChapterListBean.Chapter) entity;
        helper.setText(R.id.tv_chapter_title, String.format("%s(%d道)", item.title, item.questionNum));
        // The layout's check button is for choosing chapters; here a row only opens.
        helper.getView(R.id.rb_chapter).setVisibility(View.GONE);
        if (helper.getItemViewType() == ChapterMultiChooseAdapter.TYPE_HEADER) {
            helper.setVisible(R.id.iv_right_icon, true)
                    .setImageResource(R.id.iv_right_icon, item.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_collapse);
            helper.itemView.setOnClickListener(v -> {
                if (item.isExpanded()) {
                    collapse(getData().indexOf(item));
                } else {
                    expand(getData().indexOf(item));
                }
                helper.setImageResource(R.id.iv_right_icon, item.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_collapse);
            });
        } else {
            helper.setVisible(R.id.iv_right_icon, false);
        }
    }
}
