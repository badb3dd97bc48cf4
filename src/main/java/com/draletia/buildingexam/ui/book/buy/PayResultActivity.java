/*
 * Shows the outcome of a payment opened by PayActivity: initData reads the order and a success
 * flag from the intent, and initView shows the matching panel. Leaving goes through onBackPressed,
 * which returns to an open book detail page or finishes. When the screen is destroyed, a failed
 * subject purchase also opens MainActivity. The success extra defaults to false, so a launch
 * without it shows the failed panel.
 */
package com.draletia.buildingexam.ui.book.buy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.MainActivity;
import com.draletia.buildingexam.ui.book.BookDetailActivity;
import com.draletia.buildingexam.utils.BarUtils;
import com.draletia.buildingexam.utils.Utils;

public class PayResultActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvTitle;

    private UserBean mUser;
    private OrderListBean.Order order;
    /**
     * Comes from the intent and decides both which panel shows and whether onDestroy opens
     * MainActivity.
     */
    private boolean success;

    public static void startActivity(Context context, OrderListBean.Order order, boolean success) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("success", success);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }

    @Override
    protected void initData() {
        BarUtils.setStatusBarColor(mActivity, 0xff000000);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.ll_root));
        mUser = MyApplication.getGlobalUserBean();
        order = (OrderListBean.Order) getIntent().getSerializableExtra("order");
        success = getIntent().getBooleanExtra("success", false);
    }

    @Override
    protected void onDestroy() {
        // Only a failed subject purchase leads to MainActivity; a successful one, or any other
        // order type, just closes.
        if (order.myType == PayActivity.TYPE_SUBJECT_BUY && !success) {
            startAnotherActivity(MainActivity.class);
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        visible(ivBack);
        tvTitle.setText("支付结果");
        if (success) {
            // INVISIBLE keeps the hidden panel's space in the layout, so the visible panel stays
            // in the same place.
            findViewById(R.id.ll_success).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_failed).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ll_success).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_failed).setVisibility(View.VISIBLE);
        }
    }


    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        // Only iv_back is bound to this handler, so the default branch does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back to the book page where the order began; an order paid from the order list or a cart
        // opened from My has none, and the screen beneath shows again.
        if (Utils.isActivityExistsInStack(BookDetailActivity.class)) {
            startAnotherActivity(BookDetailActivity.class);
        } else {
            finish();
        }
    }

}
