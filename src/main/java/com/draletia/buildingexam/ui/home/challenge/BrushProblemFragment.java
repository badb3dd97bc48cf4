/*
 * Shows a subject's challenge summary: the streak day count, the best score and a ranking list of
 * at most sixteen users, each row tagged with a rank icon. initData reads the subject id and
 * builds the icon table, and initView creates the adapter that reads that table. Every onResume
 * clears the list and refetches the summary for the signed-in user and this subject. Buttons start
 * a challenge practice session, open the history screen, or go back.
 */
package com.draletia.buildingexam.ui.home.challenge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.ChallengeListBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.home.quetion.PracticeActivity;
import com.draletia.buildingexam.utils.BarUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import java.util.Arrays;
import java.util.List;

public class BrushProblemFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.layout_1)
    RelativeLayout layout1;
    @BindView(R.id.tv_day_num)
    TextView tvDayNum;
    @BindView(R.id.tv_history_best)
    TextView tvHistoryBest;
    @BindView(R.id.tv_record)
    TextView tvRecord;
    @BindView(R.id.rv_order)
    RecyclerView rvOrder;
    @BindView(R.id.b_challenge)
    CommonShapeButton bChallenge;
    @BindView(R.id.layout_2)
    RelativeLayout layout2;
    @BindView(R.id.root)
    LinearLayout root;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.iv_share)
    AlphaImageButton ivShare;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    private BaseQuickAdapter<ChallengeListBean.Challenge, BaseViewHolder> mChallengeAdapter;
    /**
     * Icons for ranking rows 0 through 14, indexed by adapter layout position and filled in
     * initData.
     */
    private List<Integer> rankIcons;
    private String subjectId;

    /**
     * The subject id travels in the arguments Bundle so it survives fragment re-creation; initData
     * reads it with getString, which works because the value stored with putSerializable is still
     * a String.
     */
    public static BrushProblemFragment newInstance(String subjectId) {
        Bundle args = new Bundle();
        args.putSerializable("subjectId", subjectId);
        BrushProblemFragment fm = new BrushProblemFragment();
        fm.setArguments(args);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brush_problem;
    }

    @Override
    protected void initData() {
        // Tints the status bar and moves the root layout down by the status bar height, so the
        // content does not sit under the bar.
        BarUtils.setStatusBarColor(mActivity, Color.parseColor("#398ffa"));
        BarUtils.addMarginTopEqualStatusBarHeight(mRootView.findViewById(R.id.root));
        subjectId = getArguments().getString("subjectId");
        // Ordered table of 15 icons: index 0 is ic_hot_1 and index 14 is ic_hot_15.
        rankIcons = Arrays.asList(R.mipmap.ic_hot_1, R.mipmap.ic_hot_2, R.mipmap.ic_hot_3, R.mipmap.ic_hot_4, R.mipmap.ic_hot_5,
                R.mipmap.ic_hot_6, R.mipmap.ic_hot_7, R.mipmap.ic_hot_8, R.mipmap.ic_hot_9,
                R.mipmap.ic_hot_10, R.mipmap.ic_hot_11, R.mipmap.ic_hot_12, R.mipmap.ic_hot_13, R.mipmap.ic_hot_14, R.mipmap.ic_hot_15);
    }

    @Override
    protected void initView() {
        visible(ivBack);
        //排行榜
        initViewForRecycler(rvOrder);
        // The empty state shows only the empty-history image, with no text.
        tvEmptyForEmptyView.setText("");
        tvEmptyForEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_history_empty), null, null);
        rvOrder.setLayoutManager(new MyLinearLayoutManager(mActivity));
        mChallengeAdapter = new BaseQuickAdapter<ChallengeListBean.Challenge, BaseViewHolder>(R.layout.item_challenge_order, null) {

            @Override
            protected void convert(BaseViewHolder helper, ChallengeListBean.Challenge item) {
                // The row's layout position, not a field of the item, picks the icon, so the first
                // row always gets ic_hot_1.
                helper.setImageResource(R.id.iv_order, getDrawableByPosition(helper.getLayoutPosition()))
                        .setText(R.id.tv_name, item.userName)
                        .setText(R.id.tv_num, "" + item.num);
            }

            private int getDrawableByPosition(int pos) {
                // Positions 0–14 map into rankIcons, and any position from 15 up reuses ic_hot_15.
                // For example, position 15 gives ic_hot_15.
                return pos < 15 ? rankIcons.get(pos) : R.mipmap.ic_hot_15;
            }
        };
        mChallengeAdapter.bindToRecyclerView(rvOrder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the practice or history screen, so
        // the counts and ranking reload each time. The old rows are dropped before the refetch.
        mChallengeAdapter.getData().clear();
        getChallengeNum();
    }

    @SuppressLint("CheckResult")
    private void getChallengeNum() {
        Api.getInstance().getChallengeSum(MyApplication.getGlobalUserBean().item.id, subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe(challengeSumResultBean -> {
                            tvDayNum.setText("" + challengeSumResultBean.days);
                            tvHistoryBest.setText("" + challengeSumResultBean.bestNum);
                            List<ChallengeListBean.Challenge> challenges = challengeSumResultBean.list;
                            // A list longer than 15 is cut with subList(0, 16). A 20-entry list
                            // keeps indexes 0 to 15, which is sixteen rows, and row 15 takes the
                            // fallback icon. subList is a view of the response list, not a copy.
                            if (challengeSumResultBean.list.size() > 15) {
                                challenges = challengeSumResultBean.list.subList(0, 16);
                            }
                            showListData(mChallengeAdapter, challenges);
                        }
                        , new DefaultListErrorConsumer() {
                            @Override
                            public void error() {
                                // On failure, null goes to the list, and the day and best-score
                                // texts keep their previous values.
                                showListData(mChallengeAdapter, null);
                            }
                        });
    }

    @OnClick({R.id.tv_record, R.id.iv_back, R.id.b_challenge})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_challenge:
                // Opens PracticeActivity in its TYPE_CHALLENGE mode for this subject, with an
                // empty first argument.
                PracticeActivity.startActivity(mActivity, "", subjectId, PracticeActivity.TYPE_CHALLENGE);
                break;
            case R.id.iv_back:
                mActivity.onBackPressed();
                break;
            case R.id.tv_record:
                // History opens as a separate screen hosted in RoadActivity for the same subject;
                // coming back here runs onResume and reloads.
                RoadActivity.startActivity(mActivity, ChallengeHistoryFragment.newInstance(subjectId));
                break;
        }
    }
}
