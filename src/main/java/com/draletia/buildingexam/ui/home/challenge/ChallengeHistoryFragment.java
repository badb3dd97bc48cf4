/*
 * Lists a user's past challenge results for one subject, page by page, with pull-to-refresh and
 * load-more. One HttpParams object, built in initData with the user and subject ids, is shared by
 * every request. Each caller writes the page field into it and then calls getChallengeHistory,
 * which passes the rows or a failure to the adapter. Refresh restarts at page 1 and clears the
 * rows, load-more advances one page, and a failed load-more steps the page back.
 */
package com.draletia.buildingexam.ui.home.challenge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.ChallengeListBean;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

public class ChallengeHistoryFragment extends BaseFragment {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.rv_history)
    RecyclerView rvHistory;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter<ChallengeListBean.Challenge, BaseViewHolder> mHistoryAdapter;
    /**
     * Reused for every request; only its page entry changes between calls.
     */
    private HttpParams mHistoryParams;
    private String subjectId;

    public static ChallengeHistoryFragment newInstance(String subjectId) {
        Bundle args = new Bundle();
        args.putSerializable("subjectId", subjectId);
        ChallengeHistoryFragment fm = new ChallengeHistoryFragment();
        fm.setArguments(args);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_challenge_history;
    }

    @Override
    protected void initData() {
        subjectId = getArguments().getString("subjectId");
        mHistoryParams = new HttpParams();
        mHistoryParams.put("userId", MyApplication.getGlobalUserBean().item.id);
        mHistoryParams.put("subjectId", subjectId);
    }

    @Override
    protected void initView() {
        visible(ivBack);
        // Pull-to-refresh resets to page 1 and drops the loaded rows before fetching, so the list
        // restarts from the first page.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            mHistoryParams.put("page", page);
            mHistoryAdapter.getData().clear();
            getChallengeHistory();
        });
        initViewForRecycler(rvHistory);
        tvEmptyForEmptyView.setText("暂无记录.");
        rvHistory.setLayoutManager(new MyLinearLayoutManager(mActivity));
        mHistoryAdapter = new BaseQuickAdapter<ChallengeListBean.Challenge, BaseViewHolder>(R.layout.item_history_challenge, null) {
            @Override
            protected void convert(BaseViewHolder helper, ChallengeListBean.Challenge item) {
                // Each row shows the question count with the 道 suffix (for example, 12 becomes
                // "12道") and the time string as received.
                helper.setText(R.id.tv_num, item.num + "道")
                        .setText(R.id.tv_add_time, item.addTime);
            }
        };
        mHistoryAdapter.bindToRecyclerView(rvHistory);
        // Load-more asks for the next page; for example, after page 2 it requests page 3.
        mHistoryAdapter.setOnLoadMoreListener(() -> {
            page++;
            mHistoryParams.put("page", page);
            getChallengeHistory();
        }, rvHistory);

        // The first load on view creation goes through the same set-page-then-fetch steps as
        // refresh.
        page = 1;
        mHistoryParams.put("page", page);
        getChallengeHistory();
    }

    /**
     * Current page, shared by refresh, load-more and the error rollback. It is written into
     * mHistoryParams before each request.
     */
    int page = 1;

    @SuppressLint("CheckResult")
    private void getChallengeHistory() {
        TipLoadDialog ld = getLoadingDlg("加载中...");
        // The blocking dialog appears only for a first-page load that is not a pull-to-refresh,
        // because a running refresh already shows its own header.
        if (page == 1 && refreshLayout != null && refreshLayout.getState() != RefreshState.Refreshing) {
            ld.show();
        }
        Api.getInstance().getChallengeList(mHistoryParams)
                .compose(RxUtils.switchSchedulers())
                .subscribe(challengeListBean -> {
                            ld.dismiss();
                            if (refreshLayout != null) refreshLayout.finishRefresh();
                            showListData(mHistoryAdapter, challengeListBean.list);
                        }
                        , new DefaultListErrorConsumer() {
                            @Override
                            public void error() {
                                ld.dismiss();
                                // A failed load-more steps back, so its retry asks for the same page.
                                if (page > 1) mHistoryParams.put("page", --page);
                                // Ends a running pull-to-refresh and marks it as failed.
                                if (refreshLayout != null) refreshLayout.finishRefresh(false);
                                showListData(mHistoryAdapter, null);
                            }
                        });
    }


    /**
     * Only the back button is handled here.
     */
    @OnClick(R.id.iv_back)
    public void onClick() {
        mActivity.onBackPressed();
    }
}
