/*
 * Binds goods rows with an image, a title, a price and a line below it that depends on type. Type
 * 2 goods are priced in points and the rest in money. When both time strings are present and the
 * end parses later than the begin, the offer price and buy badge appear, and the regular price is
 * struck through in grey.
 */
package com.draletia.buildingexam.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.GoodsListBean;
import com.draletia.buildingexam.utils.SpanUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.utils.TimeUtils;

import java.util.List;

public class GoodsAdapter extends BaseQuickAdapter<GoodsListBean.Goods, BaseViewHolder> {
    public GoodsAdapter(@Nullable List<GoodsListBean.Goods> data) {
        super(R.layout.item_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsListBean.Goods item) {
        GlideApp.with(mContext).load("http://shop.example:8080/UploadFile/Goods/" + item.id + "/" + item.imgName)
                .error(R.mipmap.icon_error_img)
                .into((ImageView) helper.getView(R.id.iv_goods));
        helper.setText(R.id.tv_title, item.title);
        CommonShapeButton bHurryBuy = helper.getView(R.id.b_hurry_buy);
        TextView tvTimePrice = helper.getView(R.id.tv_time_price);
        // A recycled row may still show an earlier goods' offer; only a valid window below shows it.
        bHurryBuy.setVisibility(View.GONE);
        tvTimePrice.setVisibility(View.GONE);
        String timePrice;
        //金额
        if (item.type != 2)
            timePrice = String.format("￥%s元", StringUtils.toString(item.timePrice));
            //积分
        else
            timePrice = String.format("￥%s分", StringUtils.toString(item.timePoint));
        String price;
        //金额
        if (item.type != 2)
            price = String.format("￥%s元", StringUtils.toString(item.price));
            //积分
        else
            price = String.format("￥%s分", StringUtils.toString(item.point));
        if (TextUtils.isEmpty(item.begTime) || TextUtils.isEmpty(item.endTime))
            helper.setText(R.id.tv_price, price);
        else {
            // The stored times carry no seconds, so ":00" is appended to make them parseable with
            // seconds of zero.
            long beginTime = TimeUtils.string2Millis(item.begTime + ":00");
            long endTime = TimeUtils.string2Millis(item.endTime + ":00");
            // Only end against begin is compared; the current time is not consulted here, so any
            // window whose end is later is shown.
            if (endTime > beginTime) {
                bHurryBuy.setVisibility(View.VISIBLE);
                tvTimePrice.setVisibility(View.VISIBLE);
                TextView tvPrice = helper.getView(R.id.tv_price);
                helper.setText(R.id.tv_time_price, timePrice);
                tvPrice.setText(new SpanUtils()
                        .append(price)
                        .setStrikethrough()
                        .setForegroundColor(Color.parseColor("#777777"))
                        .create());
            } else helper.setText(R.id.tv_price, price);
        }
        // Type 0 shows the buyer count; types 1 and 2 show the same fixed text; any other type
        // leaves tv_rec as it is.
        if (item.type == 0)
            helper.setText(R.id.tv_rec, String.format("%d人已购买", item.buyNum));
        else if (item.type == 1)
            helper.setText(R.id.tv_rec, "免费试读");
        else if (item.type == 2)
            helper.setText(R.id.tv_rec, "免费试读");
    }
}
