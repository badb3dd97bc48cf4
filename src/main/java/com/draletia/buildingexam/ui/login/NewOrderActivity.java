/*
 * Shows the checkout for the cart entries passed in through startActivity, lets the user pick a
 * delivery address and add a remark, and places the order. initData reads the carts and subscribes
 * to address beans on RxBus. initView lists the carts, sets the total, and fetches the shipping
 * parameters and the default address. updateAddress is where mAddress gets set and where the
 * screen switches between the address and no-address panels, and newOrder will not submit until
 * mAddress is set. A successful order sets isOrder and opens PayActivity; onDestroy reads isOrder
 * to decide whether to send a cart update for entries that came from a direct buy.
 */
package com.draletia.buildingexam.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.decoration.MyDividerItemDecoration;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.bean.MyAddressBean;
import com.draletia.buildingexam.bean.OrderItemBean;
import com.draletia.buildingexam.bean.ParamListBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.book.buy.PayActivity;
import com.draletia.buildingexam.ui.my.address.AddressListFragment;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrderActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.v_line1)
    View vLine1;
    @BindView(R.id.b_choose_address)
    CommonShapeButton bChooseAddress;
    @BindView(R.id.iv_address)
    ImageView ivAddress;
    @BindView(R.id.ll_address)
    RelativeLayout llAddress;
    @BindView(R.id.v_line4)
    View vLine4;
    @BindView(R.id.ll_not_has_default)
    RelativeLayout llNotHasDefault;
    @BindView(R.id.tv_order)
    CommonShapeButton tvOrder;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.ll_has_default)
    RelativeLayout llHasDefault;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.ll_dispatching)
    RelativeLayout llDispatching;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.rl_commit)
    RelativeLayout rlCommit;
    @BindView(R.id.rv_order)
    RecyclerView rvOrder;
    @BindView(R.id.tv_shipping_fee)
    TextView tvShippingFee;
    @BindView(R.id.v_line5)
    View vLine5;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.ll_remark)
    LinearLayout llRemark;

    /**
     * Cart entries received from the intent. The adapter, the totals, the order request and
     * onDestroy all read them.
     */
    private List<CartListBean.Cart> mCarts;
    private BaseQuickAdapter<CartListBean.Cart, BaseViewHolder> mAdapter;
    /**
     * Address the order ships to. It stays null until updateAddress accepts a non-test bean, and
     * newOrder refuses to submit while it is null.
     */
    private MyAddressBean mAddress;
    /**
     * RxBus subscription made in initData and disposed in onDestroy.
     */
    private Disposable disposable;


    /**
     * Passes the carts as a Serializable extra under "carts", so the list object itself must
     * implement Serializable (an ArrayList does) or the cast throws ClassCastException. initData
     * reads the list back under the same key.
     */
    public static void startActivity(Context context, List<CartListBean.Cart> datas) {
        Intent starter = new Intent(context, NewOrderActivity.class);
        starter.putExtra("carts", (Serializable) datas);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_order;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        // Unchecked cast back to the list written by startActivity. An activity started without
        // the "carts" extra gets null here.
        mCarts = (List<CartListBean.Cart>) getIntent().getSerializableExtra("carts");
        // Address beans posted on RxBus replace the current address while this screen is open,
        // through updateAddress, which leaves a test bean out. The subscription is disposed in
        // onDestroy.
        disposable = RxBus.getDefault().toObservable(MyAddressBean.class).subscribe(myAddressBean -> {
            updateAddress(myAddressBean);
        });
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {

        ivBack.setVisibility(View.VISIBLE);
        tvMenuTitle.setText("确认订单");
        // Sets the item total without shipping. The parameter request below may later replace it
        // with the total including the fee. getSum reads mCarts, so the list must already be
        // loaded when this runs.
        tvTotal.setText(String.format("%.2f", getSum(mCarts)));

        rvOrder.setLayoutManager(new MyLinearLayoutManager(mActivity));
        rvOrder.addItemDecoration(new MyDividerItemDecoration(mActivity));
        // Each row shows the goods image, title, unit price and quantity. The price is per unit:
        // 12.5 with qty 2 shows "¥ 12.50" and "x2", and the line total is only counted in getSum.
        rvOrder.setAdapter(mAdapter = new BaseQuickAdapter<CartListBean.Cart, BaseViewHolder>(R.layout.layout_order, mCarts) {
            @Override
            protected void convert(BaseViewHolder helper, CartListBean.Cart item) {
                // The image path is built from the goods id and the image name; if loading fails,
                // the error icon is shown instead.
                GlideApp.with(mContext)
                        .load("http://img.example:8080/UploadFile/Goods/" + item.goods.id + "/" + item.goods.imgName)
                        .error(R.mipmap.icon_error_img)
                        .into((ImageView) helper.getView(R.id.iv_title));
                helper.setText(R.id.tv_book_name, StringUtils.toString(item.goods.title))
                        .setText(R.id.tv_money, String.format("¥ %.2f", item.price))
                        .setText(R.id.tv_num_text, String.format("x%d",item.qty));
            }
        });

        // Fetches the shipping fee and the free-shipping threshold. When the fee is non-zero and
        // the cart sum is below the threshold, the fee is shown in red and added to the total: sum
        // 25.5, fee 6, threshold 99 gives 31.50. Otherwise the total set above stays, and the fee
        // view keeps its layout text.
        Api.getInstance().getParamsList().compose(RxUtils.switchSchedulers())
                .subscribe(new Consumer<ParamListBean>() {
                    @Override
                    public void accept(ParamListBean paramListBean) throws Exception {
                        float shippingFee = paramListBean.getShippingFee();
                        //与满金免邮有关
                        if (shippingFee != 0) {
                            if (getSum(mCarts) >= paramListBean.getFreeShippingFeeAmt()) {
                                //金额超过免邮额
                            } else {
                                tvShippingFee.setTextColor(Color.parseColor("#ff0000"));
                                tvShippingFee.setText(String.format("%.2f", shippingFee));
                                tvTotal.setText(String.format("%.2f", getSum(mCarts) + shippingFee));
                            }
                        }
                    }
                }, new DefaultErrorConsumer());

        // Loads the default address. An address posted later on RxBus replaces it through the same
        // updateAddress.
        getAddress();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops RxBus from calling updateAddress on the views of a destroyed
        // screen.
        if (disposable != null)
            disposable.dispose();
        // Runs only for carts from a direct buy (the flag is read on the first entry) and only
        // when no order was placed. The first entry's qty is set to -1 before its params are
        // built, and userId is added before updateCart is sent. The reply is ignored, and errors
        // go to DefaultErrorConsumer.
        if (mCarts != null && mCarts.get(0).isFromBuy && !isOrder) {
            mCarts.get(0).qty = -1;
            HttpParams httpParams = mCarts.get(0).getParams();
            httpParams.put("userId", MyApplication.getGlobalUserBean().item.id);
            Api.getInstance().updateCart(httpParams)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(new Consumer<BaseBean>() {
                        @Override
                        public void accept(BaseBean baseBean) throws Exception {
                        }
                    }, new DefaultErrorConsumer());
        }
    }

    @SuppressLint("CheckResult")
    private void getAddress() {
        // Asks for the signed-in user's default address. Success goes through updateAddress; any
        // error shows the no-address panel so the user can pick an address.
        Api.getInstance().loadDefaultAddress(MyApplication.getGlobalUserBean().item.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(new Consumer<MyAddressBean>() {
                    @Override
                    public void accept(MyAddressBean addressBean) throws Exception {
                        updateAddress(addressBean);
                    }
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        llNotHasDefault.setVisibility(View.VISIBLE);
                        llHasDefault.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A test bean shows the no-address panel. Any other bean becomes mAddress and fills the name,
     * the phone and "addressTitle detail" into the address panel. Both getAddress and the RxBus
     * subscription end up here.
     */
    private void updateAddress(MyAddressBean addressBean) {
        if (addressBean.isTest || addressBean == null) {
            llNotHasDefault.setVisibility(View.VISIBLE);
            llHasDefault.setVisibility(View.GONE);
        } else {
            mAddress = addressBean;
            llNotHasDefault.setVisibility(View.GONE);
            llHasDefault.setVisibility(View.VISIBLE);
            tvName.setText(mAddress.receiver);
            tvPhone.setText(mAddress.phone);
            tvAddress.setText(mAddress.addressTitle + " " + mAddress.detail);
        }
    }

    @OnClick({R.id.b_choose_address, R.id.iv_back, R.id.ll_address, R.id.tv_order, R.id.ll_not_has_default})
    public void onClick(View view) {
        switch (view.getId()) {

            // The choose button, the address row and the no-address panel open the address list,
            // passing 1.
            case R.id.b_choose_address:
            case R.id.ll_address:
            case R.id.ll_not_has_default:
                RoadActivity.startActivity(mActivity, AddressListFragment.newInstance(AddressListFragment.TYPE_CHOOSE));
                break;
            case R.id.iv_back:
                finish();
                break;
            // Placing the order goes through newOrder, which checks for an address first.
            case R.id.tv_order:
                newOrder();
                break;
        }
    }

    /**
     * Set only when newOrder succeeds. Once it is true, onDestroy skips the cart update.
     */
    boolean isOrder = false;

    @SuppressLint("CheckResult")
    private void newOrder() {
        // Without an address, only a toast is shown and nothing is sent.
        if (mAddress == null) {
            ToastUtils.showShort("请选择收货地址");
        } else {
            // The loading dialog stays up until the request succeeds or fails, and both paths
            // dismiss it.
            TipLoadDialog ld = getLoadingDlg("加载中...");
            ld.show();
            Map<String,String> params = new HashMap<>();
            params.put("userId",MyApplication.getGlobalUserBean().item.id);
            params.put("addressId",mAddress.id);
            // goodsIds is the comma-joined string from getAllCartsId. The remark is sent trimmed
            // and may be empty.
            params.put("goodsIds",getAllCartsId(mCarts));
            params.put("remark",etRemark.getText().toString().trim());
            Api.getInstance().newOrder(params).compose(RxUtils.switchSchedulers())
                    .subscribe(new Consumer<OrderItemBean>() {
                        @Override
                        public void accept(OrderItemBean item) throws Exception {
                            // isOrder is set before PayActivity opens, so leaving this screen
                            // afterwards does not send the cart update in onDestroy.
                            isOrder = true;
                            ld.dismiss();
                            PayActivity.startActivity(mActivity, item.item);
                        }
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            // On failure only the dialog closes, and the user can tap order again.
                            ld.dismiss();
                        }
                    });

        }
    }


    /**
     * Sums qty × price over all entries, the price each line shows (a flash sale's price while it
     * runs), e.g. 2 × 10 + 1 × 5.5 = 25.5. An empty list gives 0.
     */
    private double getSum(List<CartListBean.Cart> datas) {
        double money = 0;
        for (CartListBean.Cart data : datas) {
            money += data.qty * data.price;
        }
        return money;
    }


    /**
     * Joins the goodsId of every entry with commas, starting from the first: ids "7", "9" and "12"
     * give "7,9,12", and a single entry gives just its id. The list needs at least one entry,
     * since get(0) throws on an empty list.
     */
    private String getAllCartsId(List<CartListBean.Cart> datas) {
        String ids = datas.get(0).goodsId;
        for (int i = 1; i < datas.size(); i++) {
            ids = ids+","+datas.get(i).goodsId;
        }
        return ids;
    }
}
