/*
 * Lists the exam notices for one subject. The subject id comes in through newInstance arguments
 * and is read in initData. getData fetches the notices for that id, fills the adapter built by
 * getAdapter, and ends the pull-to-refresh as a success or a failure. Tapping a row opens that
 * notice's HTML page in a WebFragment hosted by RoadActivity.
 */
package com.draletia.buildingexam.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseListFragment;
import com.draletia.buildingexam.base.WebFragment;
import com.draletia.buildingexam.bean.NoticeListBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.utils.RxUtils;

/**
 * 考试公告
 */
public class NoticeFragment extends BaseListFragment {

    private String subjectId;

    public static NoticeFragment newInstance(String subjectId) {
        Bundle args = new Bundle();
        args.putString("subjectId", subjectId);
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments is set only by newInstance, so the fragment must be created through that
        // factory.
        subjectId = getArguments().getString("subjectId");
    }

    @Override
    protected void initView() {
        super.initView();

        tvMenuTitle.setText("考试公告");

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            NoticeListBean.Notice item = (NoticeListBean.Notice) mAdapter.getItem(position);

            // The notice id is used twice, as the folder and as the file name: for example, id "7"
            // gives ".../Notice/7/7.html".
            String url = "http://app.example:8080/UploadFile/Notice/" + 
                    item.id + "/" + item.id + ".html";
            RoadActivity.startActivity(mActivity, WebFragment.newInstance(url, item.title));
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void getData(TipLoadDialog ld) {
        Api.getInstance().getNoticeList(subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe(noticeListBean -> {
                    ld.dismiss();
                    refreshLayout.finishRefresh();
                    // The loaded list replaces the adapter data; the error path below passes null
                    // and finishRefresh(false) instead.
                    showListData(mAdapter, noticeListBean.list);
                },new DefaultListErrorConsumer(){
                    @Override
                    public void error() {
                        ld.dismiss();
                        refreshLayout.finishRefresh(false);
                        showListData(mAdapter,null);
                    }
                });
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        // Each row shows the notice title and its add time; click handling is set separately in
        // initView.
        return new BaseQuickAdapter<NoticeListBean.Notice, BaseViewHolder>(R.layout.item_notice, null) {
            @Override
            protected void convert(BaseViewHolder helper, NoticeListBean.Notice item) {
                helper.setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_add_time, item.addTime);
            }
        };
    }
}
