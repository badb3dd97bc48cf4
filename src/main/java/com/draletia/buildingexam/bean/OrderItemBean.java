/*
 * Wraps a single OrderListBean.Order in its item field.
 */
package com.draletia.buildingexam.bean;

public class OrderItemBean {
    public OrderListBean.Order item;
}
