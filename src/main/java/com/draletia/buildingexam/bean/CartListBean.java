/*
 * Cart query response: a list of Cart lines, each holding its Goods, quantity, price and amount,
 * plus the isChecked and isFromBuy flags.
 */
package com.draletia.buildingexam.bean;

import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车查询列表
 **/

public class CartListBean extends BaseBean {

    public List<Cart> list;

    public static class Cart implements Serializable {

        public GoodsListBean.Goods goods;
        public String id;
        public String goodsId;
        public String title;
        public int qty;
        public double price;
        public double amount;
        public boolean isChecked;
        public boolean isFromBuy;

        /**
         * Builds request fields only from goodsId, title, qty, price and amount; id, goods and
         * both boolean flags are not sent.
         */
        public HttpParams getParams() {
            HttpParams params = new HttpParams();
            params.put("goodsId", goodsId);
            params.put("title", title);
            params.put("qty", qty);
            params.put("price", price);
            params.put("amount", amount);
            return params;
        }
    }
}
