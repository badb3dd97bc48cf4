/*
 * Extends BaseBean with a list of integers and nothing else.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class QuestionNoBean extends BaseBean {

    public List<Integer> list;
}
