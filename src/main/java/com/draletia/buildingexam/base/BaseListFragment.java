/*
 * Generic paged list screen built on fragment_base_list. initView wires the back button,
 * pull-to-refresh and load-more, then shows a loading dialog and requests the first page.
 * Subclasses supply the adapter and implement getData, which receives that dialog; before each
 * refresh or load-more request, the page counter is copied into mParams under "page".
 */
package com.draletia.buildingexam.base;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

/**
 * 列表
 **/
public abstract class BaseListFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    public TextView tvMenuTitle;
    @BindView(R.id.refresh_layout)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.rv_list)
    public RecyclerView rvList;
    public BaseQuickAdapter mAdapter;

    public HttpParams mParams = new HttpParams();
    private TipLoadDialog ld;
    /**
     * Current page number, starting at 1; refresh resets it to 1 and load-more increments it.
     */
    int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initView() {
        ivBack.setOnClickListener(v -> {
            mActivity.onBackPressed();
        });
        // Runs before the adapter is created, so the empty, progress and error views exist before
        // showListData can need them.
        initViewForRecycler(rvList);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
                    page = 1;
                    mParams.put("page", page);
                    // Emptying the adapter's data first makes showListData treat the reply as a
                    // first page and call setNewData.
                    mAdapter.getData().clear();
                    getData(ld);
                }
        );
        rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));
        mAdapter = getAdapter();
        mAdapter.bindToRecyclerView(rvList);
        mAdapter.setOnLoadMoreListener(() -> {
                    page++;
                    mParams.put("page", page);
                    getData(ld);
                }
                , rvList);
        // ld keeps this dialog object, so every later refresh and load-more call passes the same
        // instance to getData.
        ld = getLoadingDlg("加载中...");
        ld.show();
        getData(ld);
    }

    public abstract BaseQuickAdapter getAdapter();

    public abstract void getData(TipLoadDialog ld);
}
