/*
 * Carries a payment-start response as strings: item, nonce, partner and prepay ids, signature and
 * timestamp.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

public class PayStartBean extends BaseBean {

    public String item;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

}
