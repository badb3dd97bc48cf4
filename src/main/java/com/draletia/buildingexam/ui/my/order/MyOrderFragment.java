/*
 * Lists one user's orders for a single order state, with pull-to-refresh, paged load-more and
 * per-item actions. The type argument picks the state filter, and getData sends it with userId and
 * the current page through the shared params map, handing each result to showListData. Refresh and
 * the first load set page to 1 and clear the list before fetching, while load-more raises page
 * first. Item buttons start payment, cancel the order or confirm receipt depending on the order's
 * state, and a successful cancel or confirm calls autoRefresh, which runs the refresh listener and
 * reloads from page 1.
 */
package com.draletia.buildingexam.ui.my.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.OrderAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.book.buy.PayActivity;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("CheckResult")
public class MyOrderFragment extends BaseFragment {

    /**
     * The type value doubles as the state filter sent to the server, except TYPE_ALL, which
     * getData sends as an empty state.
     */
    public static final int TYPE_ALL = -1;
    public static final int TYPE_UNPAY = 0;
    public static final int TYPE_UNDELIVERY = 1;
    public static final int TYPE_DELIVERY = 2;
    public static final int TYPE_COMPLETE = 3;
    public static final int TYPE_CANCEL = 4;

    @BindView(R.id.rv_order)
    RecyclerView rvOrder;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    private int mType;
    private UserBean mUser;
    /**
     * Request parameters kept across calls: userId is set once, while page and state are
     * overwritten before each request, so every call sends the current values.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * 1-based number of the page last requested.
     */
    int page = 1;

    public MyOrderFragment() {

    }

    public static MyOrderFragment newInstance(int type) {

        Bundle args = new Bundle();
        args.putInt("type", type);
        MyOrderFragment fragment = new MyOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_order;
    }

    @Override
    protected void initData() {
        mUser = MyApplication.getGlobalUserBean();
        mType = getArguments().getInt("type");
        params.put("userId", "" + mUser.item.id);
        // Any Order posted on RxBus refreshes every instance whose view exists, whatever its type;
        // a page whose view the pager let go loads afresh when it is shown again. The subscription
        // is made with the view and disposed in onDestroyView.
        d = RxBus.getDefault().toObservable(OrderListBean.Order.class).subscribe(order -> {
            if (refreshLayout != null)
                refreshLayout.autoRefresh();
        });
    }

    private Disposable d;

    @Override
    public void onDestroyView() {
        if (d != null) {
            d.dispose();
        }
        super.onDestroyView();
    }

    private OrderAdapter mAdapter;
    private TextView tvEmpty;

    @Override
    protected void initView() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list is cleared before fetching so page 1 replaces the rows instead of being
                // appended after stale ones.
                page = 1;
                mAdapter.getData().clear();
                params.put("page", "" + page);
                getData();
            }
        });
        initViewForRecycler(rvOrder);
        ((TextView) empty_view.findViewById(R.id.tv_empty)).setText("你还没有相关订单.");
        rvOrder.setLayoutManager(new MyLinearLayoutManager(mActivity));
        mAdapter = new OrderAdapter(null);
        mAdapter.bindToRecyclerView(rvOrder);
        // Load-more raises page before the request, e.g. from 2 to 3; the error handler in getData
        // undoes that step.
        mAdapter.setOnLoadMoreListener(() -> {
            page++;
            params.put("page", "" + page);
            getData();
        }, rvOrder);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            OrderListBean.Order item = mAdapter.getItem(position);
            switch (view.getId()) {
                // A child view with id rv_order opens the detail screen, the same as a plain item
                // click below.
                case R.id.rv_order:
                    OrderDetailActivity.startActivity(mActivity, mAdapter.getItem(position));
                    break;
                case R.id.tv_11:
                    // Buttons act only in the matching state: tv_11 and tv_12 when state is 0,
                    // tv_21 when state is 1 or 2; in any other state the click does nothing.
                    if (item.state == 0) {
                        //立即付款
                        TipLoadDialog ld = getLoadingDlg("加载中");
                        ld.show();
                        // The loading dialog stays for a fixed 800 ms before PayActivity starts,
                        // and the item is read again by position when the delay ends.
                        rvOrder.postDelayed(() -> {
                            ld.dismiss();
                            PayActivity.startActivity(mActivity, mAdapter.getItem(position), PayActivity.TYPE_FROM_ORDER_BUY);
                        }, 800);
                    }
                    break;
                case R.id.tv_12:
                    if (item.state == 0) {
                        //取消订单
                        cancelOrder(item.id);
                    }
                    break;
                case R.id.tv_21:
                    if (item.state == 1 || item.state == 2) {
                        //确认收货
                        confirmOrder(item.id);
                    }
                    break;
                default:
                    break;
            }
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            OrderDetailActivity.startActivity(mActivity, mAdapter.getItem(position));
        });
        // Initial load, the same reset as a pull-to-refresh but without the refresh animation.
        page = 1;
        mAdapter.getData().clear();
        params.put("page", "" + page);
        getData();
    }

    @SuppressLint("CheckResult")
    private void getData() {
        // For example TYPE_UNPAY sends state "0", while TYPE_ALL sends an empty string.
        if (mType == TYPE_ALL) {
            params.put("state", "");
        } else {
            params.put("state", "" + mType);
        }
        Api.getInstance().getOrderList(params)
                .compose(RxUtils.switchSchedulers())
                .subscribe(orderBean -> {
                    // finishRefresh(0) ends the pull animation at once; it is also called for
                    // load-more results, when no refresh is running.
                    refreshLayout.finishRefresh(0);
                    showListData(mAdapter, orderBean.list);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        // A failed later page is asked for again by the next load-more.
                        if (page > 1)
                            page--;
                        // Marks the refresh as failed, and null gives showListData no new rows.
                        MyOrderFragment.this.refreshLayout.finishRefresh(0, false);
                        MyOrderFragment.this.showListData(mAdapter, null);
                    }
                });
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String orderId) {
        // Sends the order id with the current user's id; on success autoRefresh reloads from page
        // 1 so the order shows under its new state.
        Api.getInstance().cancelOrder(orderId, mUser.item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ToastUtils.showShort("取消订单成功!");
                    refreshLayout.autoRefresh();
                }, new DefaultErrorConsumer());
    }

    /**
     * 确认收货
     */
    public void confirmOrder(String orderId) {
        // Reached from tv_21 only for states 1 and 2; success brings the same page-1 reload as a
        // cancel.
        Api.getInstance().confirmOrder(orderId, mUser.item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ToastUtils.showShort("已确认收货!");
                    refreshLayout.autoRefresh();
                }, new DefaultErrorConsumer());
    }
}
