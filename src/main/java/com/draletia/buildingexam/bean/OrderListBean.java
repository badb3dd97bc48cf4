/*
 * Order list response. Each Order lists its lines as CartListBean.Cart and adds amounts, payment
 * time, shipping state and code, and receiver details. Order, Cart, Goods and GoodsImgInfo all
 * implement Serializable, so a whole order can be serialized at once.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean extends BaseBean {

    public List<Order> list;

    public static class Order implements Serializable{

        public int myType;
        public String id;
        public String userId;
        public String userName;
        public String code;
        public int no;
        public int state;
        public List<CartListBean.Cart> items;
        public double goodsAmt;
        public double shippingFee;
        public double totalAmt;
        public String payTime;
        public int shippingState;
        public String shippingCode;
        public String shippingTitle;
        public String address;
        public String receiver;
        public String phone;
        public String addTime;
        public String remark;
    }
}
