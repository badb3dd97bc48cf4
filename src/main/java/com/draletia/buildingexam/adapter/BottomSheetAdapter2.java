/*
 * Shows the same numbered answer sheet as the question version, but is fed plain Integers and has
 * only the normal and selected backgrounds. The cell label is still the position plus one. The
 * integer values are used only to find a position by value in setSelectedPosByNo.
 */
package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;

import java.util.List;

public class BottomSheetAdapter2 extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int selectedPos = 0;

    public BottomSheetAdapter2(@Nullable List<Integer> data) {
        super(R.layout.dialog_item_sheet, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setText(R.id.tv_num, helper.getAdapterPosition() + 1 + "");
        View tvNum = helper.getView(R.id.tv_num);
        tvNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_answer_normal));
        if (helper.getLayoutPosition() == selectedPos) {
            tvNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_answer_selected));
        }
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    /**
     * Matches by equals, and indexOf returns the first position that holds the value, so with data
     * [5, 7, 5] and no = 5 the result is 0. If nothing matches, selectedPos keeps its old value,
     * and no row is refreshed.
     */
    public void setSelectedPosByNo(int no) {
        for(Integer i:getData()){
            if (i.equals(no)) selectedPos=getData().indexOf(i);
        }
    }
}
