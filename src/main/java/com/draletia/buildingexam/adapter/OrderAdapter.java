package com.draletia.buildingexam.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import java.util.List;

/**
 * One order per row: code, state, its lines, total, and the same buttons as the order detail
 * screen (pay and cancel while unpaid, one label otherwise). The buttons and the lines are child
 * clicks for the owner (tv_11, tv_12, tv_21, rv_order).
 */
public class OrderAdapter extends BaseQuickAdapter<OrderListBean.Order, BaseViewHolder> {
    // Indexed by Order.state, as the tabs of MyOrderActivity name them.
    private static final String[] STATES = {"待付款", "未发货", "待收货", "已完成", "已取消"};

    public OrderAdapter(@Nullable List<OrderListBean.Order> data) {
        super(R.layout.item_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListBean.Order item) {
        int num = 0;
        if (item.items != null) {
            for (CartListBean.Cart cart : item.items) {
                num += cart.qty;
            }
        }
        helper.setText(R.id.tv_order_code, String.format("订单号：%s", StringUtils.toString(item.code)))
                .setText(R.id.tv_state, item.state >= 0 && item.state < STATES.length ? STATES[item.state] : "")
                .setText(R.id.tv_total_price, String.format("共%d件 合计：￥%.2f", num, item.totalAmt))
                .setGone(R.id.ll_1, item.state == 0)
                .setGone(R.id.tv_21, item.state != 0);
        if (item.state == 1 || item.state == 2) {
            helper.setText(R.id.tv_21, "确认收货");
        } else if (item.state == 3 || item.state == 4) {
            helper.setText(R.id.tv_21, STATES[item.state]);
        }
        helper.addOnClickListener(R.id.rv_order)
                .addOnClickListener(R.id.tv_11)
                .addOnClickListener(R.id.tv_12)
                .addOnClickListener(R.id.tv_21);

        RecyclerView rvOrder = helper.getView(R.id.rv_order);
        rvOrder.setLayoutManager(new MyLinearLayoutManager(mContext));
        BaseQuickAdapter<CartListBean.Cart, BaseViewHolder> lines = new BaseQuickAdapter<CartListBean.Cart, BaseViewHolder>(R.layout.layout_order, item.items) {
            @Override
            protected void convert(BaseViewHolder lineHelper, CartListBean.Cart cart) {
                GlideApp.with(mContext)
                        .load("http://shop.example:8080/UploadFile/Goods/" + cart.goods.id + "/" + cart.goods.imgName)
                        .error(R.mipmap.icon_error_img)
                        .into((ImageView) lineHelper.getView(R.id.iv_title));
                lineHelper.setText(R.id.tv_book_name, StringUtils.toString(cart.goods.title))
                        .setText(R.id.tv_money, String.format("¥ %.2f", cart.price))
                        .setText(R.id.tv_num_text, String.format("x%d", cart.qty));
            }
        };
        // A tap on a line counts as a tap on the order's lines (rv_order).
        lines.setOnItemClickListener((adapter, view, position) -> rvOrder.performClick());
        rvOrder.setAdapter(lines);
    }
}
