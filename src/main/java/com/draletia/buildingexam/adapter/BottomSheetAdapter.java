/*
 * Renders a numbered answer sheet for a list of questions, one cell per question, labelled with
 * its one-based position. The background shows whether the cell is selected or has been answered.
 * The host sets selectedPos through the setter; the adapter never changes it itself and does not
 * refresh rows when it is set, so the caller must notify.
 */
package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.QuestionBean;

import java.util.List;

public class BottomSheetAdapter extends BaseQuickAdapter<QuestionBean.Question, BaseViewHolder> {
    /**
     * Layout position of the highlighted cell; starts at the first cell.
     */
    private int selectedPos = 0;

    public BottomSheetAdapter(@Nullable List<QuestionBean.Question> data) {
        super(R.layout.dialog_item_sheet, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionBean.Question item) {
        helper.setText(R.id.tv_num, helper.getAdapterPosition() + 1 + "");
        View tvNum = helper.getView(R.id.tv_num);
        // Backgrounds are applied in order, each one replacing the last: normal, then selected,
        // then right for answerStatus 1, then wrong for answerStatus 2. An answered question
        // therefore shows its result even when selected, and the normal reset clears a recycled
        // cell's earlier look.
        tvNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_answer_normal));
        if (helper.getLayoutPosition() == selectedPos) {
            tvNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_answer_selected));
        }
        if (item.answerStatus == 1) {
            tvNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_answer_right));
        }
        if (item.answerStatus == 2) {
            tvNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_answer_error));
        }
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }
}
