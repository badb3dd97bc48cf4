/*
 * Binds one shared layout two ways, by item type, and hides its chapter check button. Parent rows
 * toggle their children and swap the arrow icon. Leaf rows show a purchase state and forward taps
 * to the listener.
 */
package com.draletia.buildingexam.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.SubjectBean;

import java.util.List;

/**
 * The whole subject tree in the choose-subject dialog. A subject with children (256) expands and
 * collapses on tap; a leaf subject (257) shows its price or state and is handed to the
 * OnContentListener on tap.
 */
public class SubjectBuyAdapter extends BaseMultiItemQuickAdapter<SubjectBean.Subject, BaseViewHolder> {
    /**
     * Item types that the subjects report. Both map to the same layout and differ only in how
     * convert binds them.
     */
    private static final int TYPE_PARENT = 256;
    private static final int TYPE_LEAF = 257;
    private OnContentListener mListener;

    public SubjectBuyAdapter(List<SubjectBean.Subject> data) {
        super(data);
        addItemType(TYPE_PARENT, R.layout.item_check_for_chapter_header);
        addItemType(TYPE_LEAF, R.layout.item_check_for_chapter_header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectBean.Subject item) {
        // The layout's check button is for choosing chapters; here a row only opens.
        helper.getView(R.id.rb_chapter).setVisibility(View.GONE);
        if (helper.getItemViewType() == TYPE_PARENT) {
            helper.setText(R.id.tv_chapter_title, item.title)
                    .setVisible(R.id.iv_right_icon, true)
                    .setImageResource(R.id.iv_right_icon, item.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_collapse);
            // The position is looked up with indexOf at tap time, because expanding or collapsing
            // other rows shifts positions after binding.
            helper.itemView.setOnClickListener(v -> {
                if (item.isExpanded()) {
                    collapse(getData().indexOf(item));
                } else {
                    expand(getData().indexOf(item));
                }
                // The arrow is updated in place right after the toggle, reading the new expanded
                // state.
                helper.setImageResource(R.id.iv_right_icon, item.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_collapse);
            });
        } else {
            // A bought subject shows "已购买". Otherwise the price is shown: amount 12.5 with
            // testable true gives "￥12.50  可试用".
            String state = item.valid ? "已购买" : String.format("￥%.2f%s", item.amount, item.testable ? "  可试用" : "");
            helper.setText(R.id.tv_chapter_title, String.format("%s    %s", item.title, state))
                    .setVisible(R.id.iv_right_icon, false);
            helper.itemView.setOnClickListener(v -> {
                // With no listener set, a leaf tap does nothing.
                if (mListener != null) mListener.onContent(helper, item);
            });
        }
    }

    public void setOnContentListener(OnContentListener listener) {
        mListener = listener;
    }

    public interface OnContentListener {
        void onContent(BaseViewHolder helper, SubjectBean.Subject item);
    }
}
