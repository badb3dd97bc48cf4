/*
 * Address list response that declares its own success and message fields rather than getting them
 * from BaseBean.
 */
package com.draletia.buildingexam.bean;

import java.util.List;

/**
 * 地址管理列表
 **/

public class MyAddressListBean {

    public boolean success;
    public String message;
    public List<MyAddressBean> list;
}
