/*
 * Shows cart lines with image, title, price, a checkbox and a quantity stepper, and writes the
 * user's changes straight into the bound Cart objects. A checkbox change stores isChecked and
 * passes the position and new state to the registered listener. A quantity change stores qty,
 * tells the listener, then sends an update request for that line. getAllCheckedData later reads
 * the isChecked flags back, so the selection lives only in the bean list.
 */
package com.draletia.buildingexam.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.widget.NumberButton;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends BaseQuickAdapter<CartListBean.Cart, BaseViewHolder> {
    private OnNumChangedListener listener;
    private boolean isToBuy = true;

    public CartAdapter(@Nullable List<CartListBean.Cart> data) {
        super(R.layout.item_cart, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CartListBean.Cart item) {
        // The image path is built from the goods id and image name; the error placeholder shows if
        // loading fails.
        GlideApp.with(mContext).load("http://shop.example:8080/UploadFile/Goods/" + item.goods.id + "/" + item.goods.imgName).error(R.mipmap.icon_error_img).into((ImageView) helper.getView(R.id.iv_title));
        // The price is shown with two decimals, e.g. 12.5 becomes "¥ 12.50".
        helper.setText(R.id.tv_book_name, StringUtils.toString(item.goods.title))
                .setText(R.id.tv_money, String.format("¥ %.2f", item.price));
        NumberButton nbNumber = helper.getView(R.id.nb_number);

        CheckBox cbCheck = helper.getView(R.id.item_chlid_check);
        // A recycled row still holds the listener of the item it showed before: it goes first, so
        // setting this item's state does not flip that item.
        cbCheck.setOnCheckedChangeListener(null);
        cbCheck.setChecked(item.isChecked);
        cbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.isChecked = isChecked;
            if (listener != null)
                listener.onCheckItem(helper.getAdapterPosition(), isChecked);
        });
        nbNumber.setBuyMax(Integer.MAX_VALUE - 1);
        // qty is written to the bean before the listener runs, so totals worked out in
        // onGoodsNumChecked and the request built in updateCart both see the new number.
        nbNumber.setCurrentNumber(item.qty).setOnNumChangedListener(p -> {
            item.qty = p;
            if (listener != null)
                listener.onGoodsNumChecked();
            updateCart(item);
        });
    }

    @SuppressLint("CheckResult")
    private void updateCart(CartListBean.Cart item) {
        // The request carries the line's getParams; the result is ignored, and on error nothing
        // beyond DefaultListErrorConsumer's own handling runs here.
        Api.getInstance().updateCart(item.getParams())
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                        },
                        new DefaultListErrorConsumer() {
                            @Override
                            public void error() {

                            }
                        });
    }

    public void setIsToBuy(boolean isToBuy) {
        this.isToBuy = isToBuy;
    }

    /**
     * Returns a new list of checked lines in display order; it is empty when none are checked.
     */
    public List<CartListBean.Cart> getAllCheckedData() {
        List<CartListBean.Cart> temp = new ArrayList<>();
        for (CartListBean.Cart i : getData()) {
            if (i.isChecked)
                temp.add(i);
        }
        return temp;
    }

    public void setOnNumChangedListener(OnNumChangedListener listener) {
        this.listener = listener;
    }

    /**
     * onCheckItem gets the adapter position and the new checked state; onGoodsNumChecked fires
     * after a line's qty has been updated and carries no arguments.
     */
    public interface OnNumChangedListener {
        void onCheckItem(int position, boolean isChecked);

        void onGoodsNumChecked();
    }
}
