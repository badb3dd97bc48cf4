/*
 * Extends BaseBean with a rightRate double and a num count.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

public class ResultInfoBean extends BaseBean {
    public double rightRate;
    public int num;


}
