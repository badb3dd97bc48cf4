/*
 * Shows the current user's purchased subjects in a pull-to-refresh list and lets the user switch
 * the active subject through the HomeFragment given to newInstance. initView sets up the title,
 * empty text, refresh listener, layout and adapter, then loads once. A pull clears the adapter's
 * rows and loads again. getData asks for the subject list by the global user id. Both its success
 * and error paths dismiss the loading dialog, end any refresh and pass the result, or null, to
 * showListData. Tapping a row asks for confirmation before selectSubject is called.
 */
package com.draletia.buildingexam.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.SubjectMyAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.ui.home.HomeFragment;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import java.util.List;

public class SubjectListFragment extends BaseFragment {

    /**
     * Kept only as a field and not in the arguments bundle, so it is set only when the fragment is
     * built through newInstance; the confirm handler calls it directly.
     */
    private HomeFragment homeFragment;

    public static SubjectListFragment newInstance(HomeFragment homeFragment) {
        Bundle args = new Bundle();
        SubjectListFragment fragment = new SubjectListFragment();
        fragment.setArguments(args);
        fragment.homeFragment = homeFragment;
        return fragment;
    }

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.refresh_layout)
    public SmartRefreshLayout refreshLayout;
    public SubjectMyAdapter mAdapter;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.title_bar)
    protected View titleBar;
    @BindView(R.id.tv_menu_title)
    public TextView tvMenuTitle;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject_list;
    }

    @Override
    protected void initData() {
        // initView binds, clears and fills mAdapter, so the adapter must exist before initView
        // runs.
        mAdapter=getAdapter();
    }

    @Override
    protected void initView() {
        tvMenuTitle.setText("我的科目");
        ivBack.setVisibility(View.VISIBLE);
        initViewForRecycler(rvList);
        ((TextView) empty_view.findViewById(R.id.tv_empty)).setText("您尚未购买任何科目\n＼⊙＿⊙／");
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // The rows are cleared before the reload so the refreshed reply replaces the old list
            // instead of adding to it.
            mAdapter.getData().clear();
            getData();
        });
        rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));
        // One column of 11dp spacing with edges included, as the layout manager is linear.
        rvList.addItemDecoration(new GridSpacingItemDecoration(1, SizeUtils.dp2px(11),true));
        mAdapter.bindToRecyclerView(rvList);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A new dialog is built on every tap, and position is captured so the confirm handler
            // acts on the row that was tapped.
            MaterialDialog dlg=new MaterialDialog.Builder(mActivity)
                    .title("切换科目")
                    .content("你要切换到当前科目吗？")
                    .positiveText("确定")
                    .onPositive((dialog, which) -> {
                        // Only the positive button switches; back or an outside tap declines. A
                        // toast appears only when selectSubject returns true.
                        if(homeFragment.selectSubject(mAdapter.getItem(position))){
                            ToastUtils.showShort("科目已经切换完成");
                        }

                    })
                    .build();
            dlg.show();
        });

        // The first load happens here; after that, only a pull on refreshLayout loads again.
        getData();
    }

    @SuppressLint("CheckResult")
    public void getData() {
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        Api.getInstance().getSubjectList(MyApplication.getGlobalUserId())
                .compose(RxUtils.switchSchedulers())
                .subscribe(subjectBean -> {
                    ld.dismiss();
                    // The reply can arrive after the views are unbound, and then the bound field
                    // may be null, so it is checked before the refresh is ended.
                    if (refreshLayout != null)
                        refreshLayout.finishRefresh(true);

                    // Only the purchased subjects from the reply are shown.
                    List<SubjectBean.Subject> subjects = subjectBean.getAllSubjectBuy();

                    showListData(mAdapter, subjects);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                        if (refreshLayout != null)
                            refreshLayout.finishRefresh(false);
                        // Passing null lets showListData fall back to the empty view, whose text
                        // initView sets.
                        showListData(mAdapter, null);
                    }
                });
    }

    /**
     * Starts with no data; rows come only from showListData after getData.
     */
    public SubjectMyAdapter getAdapter() {
        return new SubjectMyAdapter(null);
    }


    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back finishes the whole hosting activity.
                mActivity.finish();
                break;
        }
    }
}
