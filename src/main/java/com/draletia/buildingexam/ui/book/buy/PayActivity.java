/*
 * Runs the payment screen for one order: it reads the order and an entry type from the intent,
 * shows the total, and lets the user pick one of three ways, held in r_way. Pressing pay shows a
 * loading prompt for 1.5 seconds; for way 2 it then asks for a six-character password. After that,
 * pay sends a payStart request and passes the reply to the Alipay SDK, to the WeChat SDK, or
 * straight to paySuccess. Every outcome ends in paySuccess: called directly, from the Alipay
 * result, or when a WeChat result string arrives on RxBus. paySuccess broadcasts the outcome and
 * then either finishes or opens PayResultActivity. The canToMain flag, cleared only on that last
 * path, decides whether onDestroy also opens MainActivity.
 */
package com.draletia.buildingexam.ui.book.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cloudist.cc.library.widget.InputPasswordDialog;

import com.alipay.sdk.app.PayTask;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.AliPayResult;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.PayStartBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.MainActivity;
import com.draletia.buildingexam.ui.book.BookDetailActivity;
import com.draletia.buildingexam.ui.book.PdfReaderActivity;
import com.draletia.buildingexam.utils.BarUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.utils.Utils;
import com.draletia.buildingexam.widget.MyRadioGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayActivity extends BaseActivity {

    @BindView(R.id.b_pay)
    Button bPay;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvTitle;
    @BindView(R.id.rb_group)
    MyRadioGroup rbGroup;
    @BindView(R.id.tv_pay_amount)
    TextView tvPayAmount;

    private UserBean mUser;
    private OrderListBean.Order mOrder;
    /**
     * Entry type from the intent, one of the TYPE_ constants; it sets billType in pay, how back
     * behaves, and where paySuccess goes.
     */
    private int mType;
    /**
     * Copied from the order's totalAmt; it is shown with two decimals and sent as the amount in
     * pay.
     */
    private double amount;
    private IWXAPI api;
    private TipLoadDialog dlg;
    /**
     * Made once per screen instance, so every payStart from this screen, including a retry after
     * an error, carries the same payId.
     */
    private String payId = UUID.randomUUID().toString();
    /** The WeChat result subscription; disposed in onDestroy, so a closed screen answers no later payment. */
    private Disposable d;

    /**
     * Sends no type extra, so initData falls back to TYPE_DEFAULT_BUY.
     */
    public static void startActivity(Context context, OrderListBean.Order order) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, OrderListBean.Order order, int type) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * With the default-buy type, back asks for confirmation; with the other two types, back leaves
     * at once.
     */
    public static final int TYPE_DEFAULT_BUY = 256;
    public static final int TYPE_SUBJECT_BUY = 257;
    public static final int TYPE_FROM_ORDER_BUY = 258;


    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        BarUtils.setStatusBarColor(mActivity, 0xff000000);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.ll_root));
        mUser = MyApplication.getGlobalUserBean();
        // The order extra is required: its totalAmt is read two lines below, and its id is sent
        // with every payment.
        mOrder = (OrderListBean.Order) getIntent().getSerializableExtra("order");
        mType = getIntent().getIntExtra("type", TYPE_DEFAULT_BUY);
        amount = mOrder.totalAmt;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Every String posted on the bus reaches this subscriber; only the two WeChat result
        // strings act, and all others are ignored.
        d = RxBus.getDefault().toObservable(String.class).subscribe(s -> {
            if (s.equals("wx_pay_success")) {
                paySuccess(true);
            } else if (s.equals("wx_pay_fail")) {
                paySuccess(false);
            }
        }, new DefaultErrorConsumer());
        rbGroup.check(R.id.rb_1);
        // Set directly so the way matches the checked first option, replacing the field's initial
        // value of 2.
        r_way = 0;
    }

    @Override
    protected void initView() {
        visible(ivBack, tvTitle);
        tvTitle.setText("正在支付");
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        // For example, a totalAmt of 12.5 shows as 12.50.
        tvPayAmount.setText(String.format("%.2f", amount));
        rbGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Maps each radio id to its way number; any other id leaves r_way unchanged.
                switch (checkedId) {
                    case R.id.rb_1:
                        r_way = 0;
                        break;
                    case R.id.rb_2:
                        r_way = 1;
                        break;
                    case R.id.rb_3:
                        r_way = 2;
                        break;
                }
            }
        });
    }


    int r_way = 2;//0是支付宝,1是微信，2是余额

    @OnClick(R.id.b_pay)
    public void onClick() {
        if (r_way == 0) ;
        if (r_way == 1) ;
        // The prompt is shown for every way and dismissed after the 1500 ms delay, before the next
        // step runs.
        getPromptDialog().setMsgAndType("加载中...", 1).show();
        if (r_way == 2) {
            InputPasswordDialog dialog = InputPasswordDialog.newInstance();
            bPay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPromptDialog().dismiss();
                    dialog.setTextChangeListener(text -> {
                        // Runs on every text change; once the entry reaches six characters, the
                        // dialog closes and that text goes to pay as the password.
                        if (text.length() == 6) {
                            dialog.dismiss();
                            pay(text.toString());
                        }
                    }).show(getSupportFragmentManager(), "");
                }
            }, 1500);
        } else
            bPay.postDelayed(() -> {
                getPromptDialog().dismiss();
                // Ways 0 and 1 take no password, so an empty one is sent.
                pay("");
            }, 1500);
    }

    @SuppressLint("CheckResult")
    private void pay(String psd) {
        // A new dialog is made on each call; paySuccess and the error handler both dismiss the
        // latest one.
        dlg = new TipLoadDialog(mActivity);
        Map<String, String> params = new HashMap<>();
        params.put("userId", mUser.item.id);
        params.put("billId", mOrder.id);
        // Starts as 0 for ordinary orders; the put below replaces it with 1 for subject purchases.
        params.put("billType", "0");
        if (mType == TYPE_SUBJECT_BUY) {
            params.put("billType", "1");
        }
        params.put("amount", StringUtils.toString(amount));
        // Sent as the way number, for example "1" for WeChat.
        params.put("way", "" + r_way);
        params.put("payId", "" + payId);
        params.put("payPwd", "" + psd);
        Api.getInstance().payStart(params)
                .doOnSubscribe(disposable -> dlg.setMsgAndType("支付中...", 1))
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.switchSchedulers())
                .subscribe(payStartBean -> {
                    // Routes the reply by the chosen way; for way 2, a successful payStart reply
                    // alone counts as a paid order.
                    if (r_way == 0) {
                        payAliPay(payStartBean);
                    } else if (r_way == 1) {
                        payWx(payStartBean);
                    } else {
                        paySuccess(true);
                    }
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        // On error, only the dialog closes; the user stays here and can press pay
                        // again.
                        dlg.dismiss();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (TYPE_FROM_ORDER_BUY == mType || TYPE_SUBJECT_BUY == mType) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(mActivity)
                    .setMessage("确定要放弃支付吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After confirming, returns to an open book detail page if one is in
                            // the stack, otherwise just closes.
                            if (Utils.isActivityExistsInStack(BookDetailActivity.class)) {
                                startAnotherActivity(BookDetailActivity.class);
                            } else {
                                finish();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Cleared only just before opening PayResultActivity, so onDestroy does not also open
     * MainActivity on that path.
     */
    private boolean canToMain = true;

    @Override
    protected void onDestroy() {
        if (d != null) {
            d.dispose();
        }
        if (canToMain) {
            if (mOrder.myType == PayActivity.TYPE_SUBJECT_BUY) {
                startAnotherActivity(MainActivity.class);
            }
        }
        super.onDestroy();
    }

    private void paySuccess(boolean success) {
        // The Boolean outcome is posted to any Boolean listener on the bus, before the handling
        // specific to this screen.
        RxBus.getDefault().post(success);
        if (dlg != null) {
            dlg.dismiss();
        }
        if (mType == TYPE_SUBJECT_BUY) {
            if (success) {
                // The order id is appended to the string, for example "subject_buy_success:"
                // followed by mOrder.id, so listeners can tell which order was bought.
                RxBus.getDefault().post("subject_buy_success:" + mOrder.id);
            } else {
                RxBus.getDefault().post("subject_buy_failed");
            }
            finish();
        } else {
            // When a PDF reader is already open, it is brought back without any result dialog or
            // result screen.
            if (Utils.isActivityExistsInStack(PdfReaderActivity.class)) {
                startAnotherActivity(PdfReaderActivity.class);
            } else {
                new TipLoadDialog(mActivity)
                        .setMsgAndType(success ? "支付成功" : "支付失败", 2)
                        .setTipTime(1000)
                        .setDismissListener(() -> {
                            // Cleared before finish so that onDestroy skips opening MainActivity.
                            canToMain = false;
                            PayResultActivity.startActivity(mActivity, mOrder, success);
                            finish();
                        }).show();
            }
        }
    }

    private void payWx(PayStartBean payStartBean) {
        // Builds the WeChat request from the fields in the payStart reply; the result comes back
        // later as an RxBus string, not from sendReq.
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = payStartBean.partnerid;
        req.prepayId = payStartBean.prepayid;
        req.nonceStr = payStartBean.noncestr;
        req.timeStamp = payStartBean.timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = payStartBean.sign;
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    @SuppressLint("CheckResult")
    private void payAliPay(PayStartBean payStartBean) {
        // payV2 blocks until the Alipay flow returns, so it sits inside fromCallable and runs only
        // on subscription, on the schedulers set by switchSchedulers.
        Observable.fromCallable(() -> {
            PayTask alipay = new PayTask(mActivity);
            Map<String, String> result = alipay.payV2(payStartBean.item, true);
            AliPayResult aliPayResult = new AliPayResult(result);
            return aliPayResult;
        }).compose(RxUtils.switchSchedulers())
                .subscribe(payResult -> {
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success; any other status, including null, goes
                    // to paySuccess(false).
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess(true);
                    } else {
                        paySuccess(false);
                    }
                }, new DefaultErrorConsumer());
    }
}
