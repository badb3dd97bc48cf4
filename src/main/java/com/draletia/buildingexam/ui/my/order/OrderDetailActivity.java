/*
 * Shows one order passed in through the launching intent: its delivery address, the ordered goods
 * as a list, its prices, and a bottom bar whose buttons depend on the order's numeric state.
 * initData reads the order and the signed-in user, and initView then fills every view from them,
 * so initView needs initData to have run first. Taps on the bar re-check mOrder.state and then
 * open the payment screen or call the cancel or confirm API. On success those callbacks change
 * mOrder.state, update the bar and post the changed order on the default RxBus.
 */
package com.draletia.buildingexam.ui.my.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.luck.picture.lib.rxbus2.RxBus;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.decoration.MyDividerItemDecoration;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.book.BookDetailActivity;
import com.draletia.buildingexam.ui.book.buy.PayActivity;
import com.draletia.buildingexam.utils.BarUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

public class OrderDetailActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.ll_user_data)
    RelativeLayout llUserData;
    @BindView(R.id.rv_order)
    RecyclerView rvOrder;
    @BindView(R.id.tv_ori_price)
    TextView tvOriPrice;
    @BindView(R.id.ll_amout)
    RelativeLayout llAmout;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.tv_coupon_price)
    TextView tvCouponPrice;
    @BindView(R.id.ll_remark)
    RelativeLayout llRemark;
    @BindView(R.id.tv_11)
    TextView tv11;
    @BindView(R.id.tv_12)
    TextView tv12;
    @BindView(R.id.ll_1)
    LinearLayout ll1;
    @BindView(R.id.tv_21)
    TextView tv21;
    @BindView(R.id.v_line1)
    View vLine1;
    @BindView(R.id.v_line2)
    View vLine2;
    @BindView(R.id.v_line3)
    View vLine3;
    @BindView(R.id.rl_operate)
    RelativeLayout rlOperate;
    @BindView(R.id.ll_scroll)
    View llScroll;
    @BindView(R.id.ll_root)
    RelativeLayout llRoot;
    @BindView(R.id.ll_address)
    RelativeLayout llAddress;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    /**
     * Signed-in user; its item.id is sent with both the cancel and the confirm request.
     */
    private UserBean mUser;
    /**
     * The order on show; the cancel and confirm callbacks change its state field in place.
     */
    private OrderListBean.Order mOrder;
    private BaseQuickAdapter<CartListBean.Cart, BaseViewHolder> mAdapter;

    /**
     * The order goes into the intent as a Serializable extra under "order", the key initData reads
     * back.
     */
    public static void startActivity(Context context, OrderListBean.Order order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initData() {
        BarUtils.setStatusBarColor(mActivity, Color.BLACK);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.ll_root));
        mUser = MyApplication.getGlobalUserBean();
        // Must stay in initData, because initView dereferences mOrder right away and a missing
        // "order" extra would fail there.
        mOrder = (OrderListBean.Order) getIntent().getSerializableExtra("order");
    }

    @Override
    protected void initView() {
        visible(ivBack, tvMenuTitle);
        tvMenuTitle.setText("订单详情");
        findViewById(R.id.iv_back).setOnClickListener((View view) -> {
            finish();
        });
        tvName.setText(String.format("收货人：%s","未返回"));
        tvPhone.setText("未返回");
        tvAddress.setText(String.format("收货地址：%s",mOrder.address));
        // Formatted to two decimals, so a totalAmt of 59.5 shows as "￥59.50".
        tvOriPrice.setText(String.format("￥%.2f",mOrder.totalAmt));
        // The coupon line is always zero, so the total below repeats the original price.
        tvCouponPrice.setText(String.format("￥%.2f",0f));
        tvTotalPrice.setText(String.format("￥%.2f",mOrder.totalAmt));
        rvOrder.setLayoutManager(new MyLinearLayoutManager(mActivity));
        rvOrder.addItemDecoration(new MyDividerItemDecoration(mActivity));
        // Each row is one item of mOrder.items, showing its goods image, title, unit price and
        // quantity.
        rvOrder.setAdapter(mAdapter = new BaseQuickAdapter<CartListBean.Cart, BaseViewHolder>(R.layout.layout_order, mOrder.items) {
            @Override
            protected void convert(BaseViewHolder helper, CartListBean.Cart item) {
                // Image path is built from the goods id and image name; if loading fails the error
                // image is shown instead.
                GlideApp
                        .with(mContext)
                        .load("http://shop-server.example:8080/UploadFile/Goods/" + item.goods.id + "/" + item.goods.imgName)
                        .error(R.mipmap.icon_error_img)
                        .into((ImageView) helper.getView(R.id.iv_title));
                helper
                        .setText(R.id.tv_book_name, StringUtils.toString(item.goods.title))
                        .setText(R.id.tv_money, String.format("¥ %.2f", item.price))
                        .setText(R.id.tv_num_text, String.format("x%d", item.qty));
            }
        });
        // Tapping a row opens the detail screen for that row's goods.
        mAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            CartListBean.Cart item = mAdapter.getItem(position);
            BookDetailActivity.startActivity(mActivity, item.goods);
        });
        // Heights are only known after layout, so the padding is set from this callback.
        llRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the padding is applied only after the
                // first layout pass and later layouts don't add it again.
                llRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Bottom padding is the operate bar's measured height plus 11 dp, so a 150 px bar
                // gives 150 px plus the pixel size of 11 dp.
                llScroll.setPadding(0, 0, 0, rlOperate.getHeight() + SizeUtils.dp2px(11));
            }
        });
        // State 0 shows the two-button group with pay and cancel; any other state hides that group
        // and shows the single tv21 button.
        if (mOrder.state == 0) {
            ll1.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps each hidden view's space in the layout.
            tv21.setVisibility(View.INVISIBLE);
            tv11.setText("付款");
            tv12.setText("取消订单");
        } else {
            ll1.setVisibility(View.INVISIBLE);
            tv21.setVisibility(View.VISIBLE);
            // States 1 and 2 get the same confirm-receipt label; a state outside 1 to 4 leaves
            // tv21 with whatever text the layout gives it.
            if (mOrder.state == 1) {
                tv21.setText("确认收货");
            } else if (mOrder.state == 2) {
                tv21.setText("确认收货");
            } else if (mOrder.state == 3) {
                tv21.setText("已完成");
            } else if (mOrder.state == 4) {
                tv21.setText("已取消");
            }
        }
    }

    /**
     * Actions branch on mOrder.state. A cancel or confirm that succeeds below moves it and the
     * shown buttons to the new state, so the action is not offered again.
     */
    @OnClick({R.id.tv_11, R.id.tv_12, R.id.tv_21})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_11:
                // Each case re-checks the state, so a tap on a button that no longer fits the
                // order does nothing.
                if (mOrder.state == 0) {
                    PayActivity.startActivity(mActivity, mOrder, PayActivity.TYPE_FROM_ORDER_BUY);
                }
                break;
            case R.id.tv_12:
                if (mOrder.state == 0) {
                    cancelOrder(mOrder.id);
                }
                break;
            case R.id.tv_21:
                // Once confirmOrder succeeds the state becomes 3, so later taps on tv21 do
                // nothing.
                if (mOrder.state == 1||mOrder.state == 2) {
                    confirmOrder(mOrder.id);
                }
                break;
        }
    }

    @SuppressLint("CheckResult")
    public void cancelOrder(String orderId) {
        // Runs the request off the main thread via switchSchedulers; failures go to
        // DefaultErrorConsumer and leave the order and views unchanged.
        Api.getInstance().cancelOrder(orderId, mUser.item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe((BaseBean baseBean) -> {
                    ToastUtils.showShort("取消订单成功!");
                    // State 4 matches the cancelled branch of initView, and the bar is switched to
                    // that layout by hand.
                    mOrder.state = 4;
                    ll1.setVisibility(View.INVISIBLE);
                    tv21.setVisibility(View.VISIBLE);
                    tv21.setText("已取消");
                    // The changed order object itself is posted on the default RxBus.
                    RxBus.getDefault().post(mOrder);
                }, new DefaultErrorConsumer());
    }

    @SuppressLint("CheckResult")
    public void confirmOrder(String orderId) {
        Api.getInstance().confirmOrder(orderId, mUser.item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe((BaseBean baseBean) -> {
                    ToastUtils.showShort("已确认收货!");
                    // State 3 matches the completed label; tv21 is already visible because states
                    // 1 and 2 show it.
                    mOrder.state = 3;
                    tv21.setText("已完成");
                    RxBus.getDefault().post(mOrder);
                }, new DefaultErrorConsumer());
    }
}
