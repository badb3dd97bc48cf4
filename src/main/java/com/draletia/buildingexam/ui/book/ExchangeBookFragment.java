/*
 * Lists goods from Api.getGoodsList with "type" 2, in three views supplied by
 * BaseBookListFragment: a header strip, a paged refreshable main list and a search list. Each
 * overridden hook, getHeaderData, getData and searchIt, writes the type into its own inherited
 * parameter map, runs the request through RxUtils.switchSchedulers and hands the result to
 * initHeaderView, showListData or showSearchListData. The main list subscription is stored in d so
 * onDestroy can dispose it.
 */
package com.draletia.buildingexam.ui.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.draletia.buildingexam.adapter.GoodsAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseBookListFragment;
import com.draletia.buildingexam.bean.GoodsListBean;
import com.draletia.buildingexam.utils.RxUtils;

import io.reactivex.disposables.Disposable;

public class ExchangeBookFragment extends BaseBookListFragment{

    /**
     * Set by each getData call to that call's subscription, replacing the previous one; stays null
     * until getData first runs.
     */
    private Disposable d;
    /**
     * Builds the fragment with an empty Bundle; no arguments are read here.
     */
    public static ExchangeBookFragment newInstance() {
        Bundle args = new Bundle();
        ExchangeBookFragment fragment = new ExchangeBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        tvMenuTitle.setText("电子书");
    }

    @SuppressLint("CheckResult")
    @Override
    public void getHeaderData() {
        // The "type" entry is the only request parameter this class sets for the header; other
        // keys come from the base map.
        mHeaderParams.put("type", 2);
        Api.getInstance()
                .getGoodsList(mHeaderParams)
                .compose(RxUtils.switchSchedulers())
                .subscribe(goodsListBean -> {
                    // The header helper receives the list and a heading label; failures are handed
                    // to DefaultErrorConsumer without touching the header.
                    initHeaderView(goodsListBean.list,"所有电子书");
                },  new DefaultErrorConsumer());
    }

    @SuppressLint("CheckResult")
    @Override
    public void getData() {
        // A new dialog per call, shown only for the first page and only when the refresh layout is
        // not in its Refreshing state, so a pull-to-refresh never shows both indicators.
        TipLoadDialog ld = getLoadingDlg("加载中...");
        if (page == 1 && refreshLayout != null && refreshLayout.getState() != RefreshState.Refreshing) {
            ld.show();
        }
        mParams.put("type", 2);
        // Keeping this Disposable ties the main list request to the fragment's lifetime through
        // onDestroy.
        d = Api.getInstance()
                .getGoodsList(mParams)
                .compose(RxUtils.switchSchedulers())
                .subscribe(goodsListBean ->{
                    ld.dismiss();
                    // Marks the pull-to-refresh finished as successful before the page's rows are
                    // passed to showListData with mAdapter.
                    if (refreshLayout != null) refreshLayout.finishRefresh(true);
                    showListData(mAdapter,goodsListBean.list);
                }, new DefaultListErrorConsumer(){
                    @Override
                    public void error() {
                        // On failure the dialog is dismissed, the refresh is finished as failed
                        // and showListData gets null, so the base class handles an empty result.
                        ld.dismiss();
                        if (refreshLayout != null) refreshLayout.finishRefresh(false);
                        showListData(mAdapter, null);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against destroy before any getData call, when d is still null.
        if(d!= null){
            d.dispose();
        }
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        // Created empty (null list); data is filled in later by showListData.
        return new GoodsAdapter(null);
    }

    @SuppressLint("CheckResult")
    @Override
    public void searchIt(String query) {
        // super.searchIt runs before the type is put, so "type" 2 is the last value written to
        // mSearchParams for this search.
        super.searchIt(query);
        mSearchParams.put("type", 2);
        // Success shows the result list in mSearchAdapter; an error shows null through the same
        // helper.
        Api.getInstance()
                .getGoodsList(mSearchParams)
                .compose(RxUtils.switchSchedulers())
                .subscribe(goodsListBean ->
                                showSearchListData(mSearchAdapter,goodsListBean.list),
                        new DefaultListErrorConsumer(){
                            @Override
                            public void error() {
                                showSearchListData(mSearchAdapter, null);
                            }
                        });
    }

    @Override
    public void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the clicked row from mSearchAdapter, ignoring the adapter parameter, and casts it
        // to GoodsListBean.Goods to open BookDetailActivity.
        BookDetailActivity.startActivity(mActivity,(GoodsListBean.Goods) mSearchAdapter.getItem(position));
    }

}
