/*
 * Binds an expandable chapter tree. Header rows carry an arrow and a check button; content rows
 * show a title with a question count. Tapping a header expands or collapses it through the base
 * adapter. Its check button toggles isChecked: the AllChapter entry clears every other entry when
 * it becomes checked, while any other header clears entry 0 and passes its new state down through
 * checkAll or unCheckAll. Entry 0 is taken to be the all-chapters entry.
 */
package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.ChapterExeListBean;
import com.draletia.buildingexam.utils.SizeUtils;

import java.util.List;

public class ChapterMultiChooseAdapter extends BaseMultiItemQuickAdapter<ChapterExeListBean.Chapter, BaseViewHolder> {
    /**
     * View type ids that each bean's item type must equal to pick a layout; HomeChapterAdapter
     * reuses them.
     */
    public static final int TYPE_HEADER = 4097;
    public static final int TYPE_CONTENT = 4098;

    public ChapterMultiChooseAdapter(@Nullable List<ChapterExeListBean.Chapter> data) {
        super(data);
        addItemType(TYPE_HEADER, R.layout.item_check_for_chapter_header);
        addItemType(TYPE_CONTENT, R.layout.item_check_for_chapter);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterExeListBean.Chapter item) {
        switch (helper.getItemViewType()) {
            case TYPE_HEADER:
                bindHeaderData(helper, item);
                break;
            case TYPE_CONTENT:
                helper.setText(R.id.rb_chapter, String.format("%s(%d道)", item.title, item.questionNum));
                break;
        }
    }

    private void bindHeaderData(BaseViewHolder helper, ChapterExeListBean.Chapter item) {
        helper.setText(R.id.tv_chapter_title, String.format("%s(%d道)", item.title, item.questionNum));
        // The arrow matches the expand state at bind time; the click handler then sets it itself
        // right after expanding or collapsing.
        helper.setImageResource(R.id.iv_right_icon, item.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_collapse);
        helper.itemView.setOnClickListener(v -> {
            if (item.isExpanded()) {
                // The position is looked up at click time because expanding or collapsing rows
                // above shifts positions captured at bind time.
                collapse(getData().indexOf(item));
                helper.setImageResource(R.id.iv_right_icon, R.mipmap.icon_arrow_collapse);
            } else {
                expand(getData().indexOf(item));
                helper.setImageResource(R.id.iv_right_icon, R.mipmap.icon_arrow_down);
            }
        });
        // The AllChapter header hides the arrow and replaces the counted title with the bare
        // title.
        if (item instanceof ChapterExeListBean.AllChapter) {
            helper.setVisible(R.id.iv_right_icon, false);
            helper.setText(R.id.tv_chapter_title, item.title);
        } else helper.setVisible(R.id.iv_right_icon, true);
        RadioButton rbChapter = helper.getView(R.id.rb_chapter);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rbChapter.getLayoutParams();
        // Indents the check button 8dp per level, e.g. level 2 gives 16dp converted to pixels.
        lp.leftMargin = item.level * SizeUtils.dp2px(8);
        rbChapter.setLayoutParams(lp);
        rbChapter.setOnClickListener(v -> {
            item.isChecked = !item.isChecked;
            rbChapter.setChecked(item.isChecked);
            //判断是不是全部章节
            if (item instanceof ChapterExeListBean.AllChapter) {
                // The loop also clears the AllChapter entry, so it is set again afterwards;
                // unchecking it leaves the other entries as they are.
                if (item.isChecked) {
                    for (ChapterExeListBean.Chapter i : getData()) {
                        i.isChecked = false;
                    }
                    item.isChecked = true;
                }
                notifyDataSetChanged();
            } else {
                getData().get(0).isChecked = false;
                if (item.isChecked) {
                    item.checkAll();
                } else {
                    item.unCheckAll();
                }
                notifyDataSetChanged();
            }
        });
        // Restores the button from the bean, since a recycled row may still show another header's
        // state.
        rbChapter.setChecked(item.isChecked);
    }
}
