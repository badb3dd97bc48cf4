/*
 * Lists the user's saved addresses. Tapping a child view of a row opens its edit form, and in
 * choose mode tapping a row posts that address on RxBus and goes back. The mode comes from the
 * "type" argument; newInstance() without a type gives 0, which only allows management. Each
 * onResume resets the page to 1, clears the adapter and reloads, so returning from
 * NewAddressFragment shows fresh data. getData always fetches the whole list, and page only
 * decides whether its rows are used.
 */
package com.draletia.buildingexam.ui.my.address;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.AddressAdapter;
import com.draletia.buildingexam.adapter.decoration.MyDividerItemDecoration;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressListFragment extends BaseFragment {

    public static AddressListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type",type);
        AddressListFragment fragment = new AddressListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddressListFragment newInstance() {
        Bundle args = new Bundle();
        AddressListFragment fragment = new AddressListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mode value that makes a row tap return the address instead of doing nothing.
     */
    public static final int TYPE_CHOOSE=1;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.rv_address)
    RecyclerView rvAddress;
    @BindView(R.id.tv_commit)
    TextView tvCommit;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_address_list;
    }

    @Override
    protected void initData() {

    }

    private int mType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing "type" reads as 0, so row taps do nothing and only the edit and add actions
        // work.
        mType=getArguments().getInt("type",0);
        ivBack.setVisibility(View.VISIBLE);
        tvMenuTitle.setText("地址管理");

        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setText("添加新地址");

        initViewForRecycler(rvAddress);

        rvAddress.setLayoutManager(new MyLinearLayoutManager(mActivity));
        rvAddress.addItemDecoration(new MyDividerItemDecoration(mActivity));
        // Created here because onResume clears and reloads it, which needs the adapter to exist.
        mAdapter = new AddressAdapter(null);
        ((TextView) empty_view.findViewById(R.id.tv_empty)).setText("暂无收货地址");
        mAdapter.bindToRecyclerView(rvAddress);

        mAdapter.setOnLoadMoreListener(() -> {
            // For example, page goes from 1 to 2 here; getData then shows an empty list, and the
            // adapter stops asking for more.
            page++;
            params.put("page", "" + page);
            getData();
        }, rvAddress);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Any child click opens the edit form prefilled with that row's address.
            replaceFragment(NewAddressFragment.newInstance(mAdapter.getItem(position)));
        });
        mAdapter.setOnItemClickListener((adapter1, view1, position1) -> {
            if(mType==TYPE_CHOOSE){
                // The address object itself is posted, and onBackPressed returns to the screen
                // that asked for a choice.
                RxBus.getDefault().post(mAdapter.getItem(position1));
                mActivity.onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 makes the next reply fill the list again instead of being treated as
        // a later page.
        page = 1;
        params.put("page", "" + page);
        // Cleared first so the reloaded rows replace, rather than add to, the ones already shown.
        mAdapter.getData().clear();
        getData();
    }

    /**
     * Kept empty; all setup is done in initView(Bundle).
     */
    @Override
    protected void initView() {

    }

    int page = 1;
    private AddressAdapter mAdapter;
    HashMap params = new HashMap();

    @SuppressLint("CheckResult")
    public void getData() {
        TipLoadDialog loadingDlg = getLoadingDlg("加载中...");
        loadingDlg.show();
        Api.getInstance()
                .loadAddress(MyApplication.getGlobalUserBean().item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(addressListBean -> {
                    loadingDlg.dismiss();
                    // A null list on error leads showListData to show the empty view text set in
                    // initView. The reply is the whole list, whatever the page: a later page is
                    // empty, which ends loading more.
                    showListData(mAdapter, page == 1 ? addressListBean.list : new ArrayList<>());
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        loadingDlg.dismiss();
                        showListData(mAdapter, null);
                    }
                });
    }


    @OnClick({R.id.iv_back, R.id.tv_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back finishes the whole activity, not only this fragment.
                mActivity.finish();
                break;
            case R.id.tv_commit:
                // Opens an empty form for a new address; onResume reloads the list when this
                // fragment shows again.
                replaceFragment(NewAddressFragment.newInstance());
                break;
        }
    }
}
