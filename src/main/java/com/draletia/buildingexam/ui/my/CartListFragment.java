/*
 * Shows the signed-in user's cart as a list and lets them tick items, then either order the ticked
 * ones or delete them. initView wires up the screen and loads the first page. getData fills the
 * adapter, and every change to ticks or quantities goes back through sumIt to redraw the count and
 * total. The title-bar button switches between buy mode and manage mode, and its own text is the
 * only record of which mode is on. mAdapter and page are shared by refresh, load-more, delete and
 * the sums, so delete and order act on whatever the adapter holds at that moment.
 */
package com.draletia.buildingexam.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.CartAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.ui.login.NewOrderActivity;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CartListFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_filter)
    public AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    protected View titleBar;
    @BindView(R.id.tv_menu_title)
    public TextView tvMenuTitle;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.refresh_layout)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.rb_check_all)
    CheckBox rbCheckAll;
    @BindView(R.id.b_order)
    CommonShapeButton bOrder;
    @BindView(R.id.tv_del)
    CommonShapeButton tvDel;
    @BindView(R.id.b_sum)
    TextView bSum;
    @BindView(R.id.root)
    LinearLayout root;

    public static CartListFragment newInstance() {
        Bundle args = new Bundle();
        CartListFragment fragment = new CartListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cart_list;
    }

    @Override
    protected void initData() {
        // The adapter starts with no data, and initView registers listeners on it and binds it
        // straight away, so it must exist before initView runs.
        mAdapter = getAdapter();
    }

    @Override
    protected void initView() {
        tvMenuTitle.setText("我的购物车");
        ivBack.setVisibility(View.VISIBLE);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setText("管理");
        tvCommit.setOnClickListener(v -> {
            // The button text decides the mode. "管理" means buy mode, so tapping it enters manage
            // mode, hides the order button and total, and shows the delete button; tapping "完成"
            // reverses all of this.
            if (tvCommit.getText().toString().equals("管理")) {
                tvCommit.setText("完成");
                bOrder.setVisibility(View.INVISIBLE);
                bSum.setVisibility(View.INVISIBLE);
                tvDel.setVisibility(View.VISIBLE);
                mAdapter.setIsToBuy(false);
            } else {
                mAdapter.setIsToBuy(true);
                tvCommit.setText("管理");
                bOrder.setVisibility(View.VISIBLE);
                bSum.setVisibility(View.VISIBLE);
                tvDel.setVisibility(View.INVISIBLE);
            }
        });
        // Ticking or unticking select-all overwrites every item's tick, including ticks the user
        // set by hand.
        rbCheckAll.setOnCheckedChangeListener((buttonView, isChecked) -> checkAll(isChecked));
        // Both callbacks only recount, since the total depends both on which items are ticked and
        // on their quantities.
        mAdapter.setOnNumChangedListener(new CartAdapter.OnNumChangedListener() {
            @Override
            public void onCheckItem(int position, boolean isChecked) {
                sumIt();
            }

            @Override
            public void onGoodsNumChecked() {
                sumIt();
            }
        });
        initViewForRecycler(rvList);
        ((TextView) empty_view.findViewById(R.id.tv_empty)).setText("您的购物车是空的\n＼⊙＿⊙／");
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Refresh goes back to page 1 and empties the adapter first, so the reply replaces the
            // list instead of being appended to it.
            page = 1;
            mParams.put("page", page);
            mAdapter.getData().clear();
            getData();
        });

        rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));
        rvList.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(11), true));
        mAdapter.bindToRecyclerView(rvList);
        mAdapter.setOnLoadMoreListener(() -> {
            // Load-more advances page before asking, so the following getData call sees a page
            // above 1.
            page++;
            mParams.put("page", page);
            getData();
        }, rvList);
        getData();
    }

    @SuppressLint("CheckResult")
    public void getData() {
        // Each call shows its own loading dialog, which both the success and the error path
        // dismiss, and the refresh spinner is ended as passed or failed to match.
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        Api.getInstance().loadCards(MyApplication.getGlobalUserBean().item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(cartListBean -> {
                    ld.dismiss();
                    if (refreshLayout != null)
                        refreshLayout.finishRefresh(true);
                    // The reply is the whole cart, whatever the page: a later page is empty, which
                    // ends loading more.
                    showListData(mAdapter, page == 1 ? cartListBean.list : new ArrayList<>());
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                        if (refreshLayout != null)
                            refreshLayout.finishRefresh(false);
                        // On error the adapter gets null instead of a list, which leaves the
                        // handling of the failed load to showListData.
                        showListData(mAdapter, null);
                    }
                });
    }

    public HttpParams mParams = new HttpParams();
    public CartAdapter mAdapter;

    public CartAdapter getAdapter() {
        return new CartAdapter(null);
    }

    /**
     * Current page, starting at 1; refresh resets it and load-more increments it.
     */
    int page = 1;

    @OnClick({R.id.b_order, R.id.iv_back, R.id.tv_del})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_order:
                orderIt();
                break;
            case R.id.iv_back:
                mActivity.finish();
                break;
            case R.id.tv_del:
                delIt();
                break;
            default:
                break;
        }
    }

    // 全选中/全取消
    private void checkAll(boolean flag) {
        // The ticks are set directly on the beans, so the list must be redrawn and the total
        // recomputed afterwards.
        for (CartListBean.Cart cart : mAdapter.getData()) {
            cart.isChecked = flag;
        }
        mAdapter.notifyDataSetChanged();
        sumIt();
    }

    // 删除商品
    @SuppressLint("CheckResult")
    private void delIt() {
        // Each checked item is deleted with its own synchronous call on the io scheduler. Items
        // leave the adapter's data on the main thread as their call succeeds, and the view
        // refreshes there; an error is delivered after the items deleted before it.
        List<CartListBean.Cart> checkedData = mAdapter.getAllCheckedData();
        // With nothing ticked, only a hint is shown and no request is made.
        if (checkedData.size() == 0) {
            ToastUtils.showShort("请选择要移除的商品!");
        } else {
            TipLoadDialog ld = getLoadingDlg("删除中...");
            ld.show();
            Observable.fromIterable(checkedData)
                    .observeOn(Schedulers.io())
                    .map(cart -> {cart.qty = -1; return cart;})
                    .flatMap(cart -> {
                        // getParams builds the request from the item after qty has been set to -1
                        // on it in the step above.
                        HttpParams params = cart.getParams();
                        params.put("userId", MyApplication.getGlobalUserBean().item.id);
                        BaseBean baseBean = Api.getInstance().delCartSyn(params);
                        if (!baseBean.success) {
                            throw new Exception(baseBean.message);
                        }
                        return Observable.just(cart);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .doOnComplete(() -> ld.dismiss())
                    .subscribe(cart -> {
                        // An item leaves the list only after its own delete call has succeeded,
                        // and once the last one is gone the empty view is put up.
                        mAdapter.getData().remove(cart);
                        mAdapter.notifyDataSetChanged();
                        if (mAdapter.getData().size() == 0) {
                            mAdapter.setEmptyView(empty_view);
                        }
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            // The error path dismisses the dialog itself, since doOnComplete runs
                            // only when every delete has succeeded.
                            ld.dismiss();
                        }
                    });
        }
    }

    // 结算
    private void orderIt() {
        List<CartListBean.Cart> checkedData = mAdapter.getAllCheckedData();
        if (checkedData.size() == 0) {
            ToastUtils.showShort("请选择要购买的商品!");
        } else {
            TipLoadDialog ld = getLoadingDlg("加载中...");
            ld.show();
            // The checked list is taken at tap time and handed on after a fixed one-second pause
            // behind the loading dialog.
            bOrder.postDelayed(() -> {
                ld.dismiss();
                NewOrderActivity.startActivity(mActivity, checkedData);
            }, 1000);
        }
    }

    // 合计价钱
    private void sumIt() {
        List<CartListBean.Cart> checkedData = mAdapter.getAllCheckedData();
        // For example, with two ticked items at quantity 2 × 10.5 and quantity 1 × 3, the button
        // reads 结算(2) and the total reads 合计：￥24.00.
        bOrder.setText(String.format("结算(%d)", checkedData.size()));
        bSum.setText(String.format("合计：￥%.2f", getSum(checkedData)));
    }

    // 获取已选总额
    private double getSum(List<CartListBean.Cart> carts) {
        // Adds quantity times price over the given items; an empty list gives 0, which shows as
        // 0.00.
        double amount = 0;
        for (CartListBean.Cart cart : carts) {
            amount += cart.qty * cart.price;
        }
        return amount;
    }

}
