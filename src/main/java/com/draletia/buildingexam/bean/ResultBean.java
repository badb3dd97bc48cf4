/*
 * Extends BaseBean with one list of strings and no logic.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class ResultBean extends BaseBean {

    public List<String> list;
}
