/*
 * Binds the home-screen chapter tree using the header layout and type ids of
 * ChapterMultiChooseAdapter, with content rows that show practice progress. Tapping a header
 * expands or collapses it. On expand it also stores getParentPosition's value under "itemIndex"
 * via SPUtils, and after either action it calls the header listener. Content rows query LitePal
 * asynchronously for stored questions of that chapter and fill in the correct count, accuracy and
 * progress bar when results arrive. Header check logic matches the chooser, but the button is
 * hidden.
 */
package com.draletia.buildingexam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.ChapterListBean;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.SizeUtils;

import java.util.List;

import org.litepal.LitePal;

public class HomeChapterAdapter extends BaseMultiItemQuickAdapter<ChapterListBean.Chapter, BaseViewHolder> {
    /**
     * Optional; header taps still expand and collapse when it is null.
     */
    private OnHeaderClickListener mListener;

    public HomeChapterAdapter(List<ChapterListBean.Chapter> data) {
        super(data);
        addItemType(ChapterMultiChooseAdapter.TYPE_HEADER, R.layout.item_check_for_chapter_header);
        addItemType(ChapterMultiChooseAdapter.TYPE_CONTENT, R.layout.item_chapter_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChapterListBean.Chapter item) {
        switch (helper.getItemViewType()) {
            case ChapterMultiChooseAdapter.TYPE_HEADER:
                bindHeaderData(helper, item);
                break;
            case ChapterMultiChooseAdapter.TYPE_CONTENT:
                bindContentData(helper, item);
                break;
        }
    }

    private void bindHeaderData(BaseViewHolder helper, ChapterListBean.Chapter item) {
        helper.setText(R.id.tv_chapter_title, String.format("%s(%d道)", item.title, item.questionNum));
        helper.setImageResource(R.id.iv_right_icon, item.isExpanded() ? R.mipmap.icon_arrow_down : R.mipmap.icon_arrow_collapse);
        helper.itemView.setOnClickListener(v -> {
            if (item.isExpanded()) {
                collapse(getData().indexOf(item));
                helper.setImageResource(R.id.iv_right_icon, R.mipmap.icon_arrow_collapse);
            } else {
                expand(getData().indexOf(item));
                // Saved only on expand, never on collapse.
                SPUtils.getInstance().put("itemIndex",getParentPosition(item));
                helper.setImageResource(R.id.iv_right_icon, R.mipmap.icon_arrow_down);
            }
            // Runs after either expand or collapse, so the listener sees the header's new state.
            if (mListener != null)
                mListener.onHeaderClick(item);
        });
        if (item instanceof ChapterListBean.AllChapter) {
            helper.setVisible(R.id.iv_right_icon, false);
            helper.setText(R.id.tv_chapter_title, item.title);
        } else helper.setVisible(R.id.iv_right_icon, true);
        RadioButton rbChapter = helper.getView(R.id.rb_chapter);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rbChapter.getLayoutParams();
        lp.leftMargin = item.level * SizeUtils.dp2px(8);
        rbChapter.setLayoutParams(lp);
        rbChapter.setOnClickListener(v -> {
            item.isChecked = !item.isChecked;
            rbChapter.setChecked(item.isChecked);
            //判断是不是全部章节
            if (item instanceof ChapterListBean.AllChapter) {
                if (item.isChecked) {
                    for (ChapterListBean.Chapter i : getData()) {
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
        rbChapter.setChecked(item.isChecked);
        // The button is wired and synced, then hidden, so on this screen its handler cannot be
        // reached by a tap.
        rbChapter.setVisibility(View.GONE);
    }

    private void bindContentData(BaseViewHolder helper, ChapterListBean.Chapter item) {
        // Loads stored questions tagged "lastNo" plus the chapter id, asynchronously. The title
        // below is set at once; stats arrive when the query returns, unless the row shows another
        // chapter by then.
        helper.itemView.setTag(R.id.tv_tip, item);
        // The key is "lastNo" joined to the chapter id and bound to the "?" placeholder, e.g. id
        // 15 looks up "lastNo15".
        LitePal.where("table_tag_id=?", "lastNo" + item.id)
                .findAsync(QuestionBean.Question.class)
                .listen(list -> {
                    if (helper == null || helper.itemView.getTag(R.id.tv_tip) != item) return;
                    // With no list, zeros are shown and the progress bar keeps whatever it held.
                    if (list == null)
                        helper.setText(R.id.tv_tip, String.format("%d/%d道    %.1f%%正确率", 0, item.questionNum, 0f));
                    else {
                        // answeredNum counts every stored record; correctNum counts those with
                        // answerStatus 1.
                        int correctNum = 0, answeredNum = 0;
                        for (QuestionBean.Question i : list) {
                            if (i.answerStatus == 1)
                                correctNum++;
                            answeredNum++;
                        }
                        float correctRate, rate;
                        // Both rates are fractions of questionNum. The zero branches keep 0/0 from
                        // becoming NaN when questionNum is 0 and nothing is stored. Example: 5
                        // stored, 3 right, 20 questions gives correctRate 0.15, shown as "3/20道
                        // 15.0%正确率", and rate 0.25.
                        if (correctNum == 0) correctRate = 0f;
                        else correctRate = ((float) correctNum / item.questionNum);
                        if (answeredNum == 0) rate = 0f;
                        else rate = ((float) answeredNum / item.questionNum);
                        helper.setText(R.id.tv_tip, String.format("%d/%d道    %.1f%%正确率", correctNum, item.questionNum, correctRate * 100));
                        ProgressBar pb = helper.getView(R.id.pb_progress);
                        // A max of 100 makes the progress a percentage; the int cast truncates, so
                        // 0.25 becomes 25.
                        pb.setMax(100);
                        pb.setProgress((int) (rate * 100));
                    }
                });
        // The title is set right away, before any query result arrives.
        helper.setText(R.id.tv_title, item.title);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mListener = listener;
    }

    /**
     * Gets the tapped header's chapter after it has been expanded or collapsed.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(ChapterListBean.Chapter chapter);
    }
}
