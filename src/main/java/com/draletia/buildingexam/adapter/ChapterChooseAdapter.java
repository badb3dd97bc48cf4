/*
 * A one-level chapter picker in which row 0 stands for all chapters and every other row can be
 * toggled on its own; the isChecked flags on the beans hold the choice. Tapping row 0 toggles it
 * and clears all other rows. Tapping any other row toggles that row and clears row 0. After each
 * tap, "all" and specific chapters are never checked together.
 */
package com.draletia.buildingexam.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.ChapterListBean;
import com.draletia.buildingexam.utils.SpanUtils;

import java.util.List;

public class ChapterChooseAdapter extends BaseQuickAdapter<ChapterListBean.Chapter, BaseViewHolder> {
    public ChapterChooseAdapter(@Nullable List<ChapterListBean.Chapter> data) {
        super(R.layout.item_check_for_chapter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterListBean.Chapter item) {
        // The bind-time position is reused in the click handler below. Row 0 shows only its title;
        // other rows add a grey question count, e.g. a title followed by spaces and "(12道)".
        int adapterPosition = helper.getAdapterPosition();
        if (adapterPosition != 0)
            helper.setText(R.id.rb_chapter, new SpanUtils()
                    .append(item.title + "      ")
                    .append(String.format("(%d道)", item.questionNum))
                    .setForegroundColor(Color.parseColor("#888888"))
                    .create());
        else
            helper.setText(R.id.rb_chapter, item.title);

        RadioButton rbChapter = helper.getView(R.id.rb_chapter);
        rbChapter.setChecked(item.isChecked);
        helper.itemView.setOnClickListener(v -> {
            item.isChecked = !item.isChecked;
            rbChapter.setChecked(item.isChecked);
            //判断是不是全部章节
            if (adapterPosition == 0) {
                for (int i = 0; i < getData().size(); i++) {
                    if (i != 0)
                        getData().get(i).isChecked = false;
                }
                notifyDataSetChanged();
            } else {
                // Only row 0 needs redrawing; the tapped row's button was already set directly
                // above.
                getData().get(0).isChecked = false;
                notifyItemChanged(0);
            }
        });
    }
}
