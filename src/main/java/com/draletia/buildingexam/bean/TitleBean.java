/*
 * Pairs a title with an int resource id, set by constructor or directly.
 */
package com.draletia.buildingexam.bean;

public class TitleBean {

    public String title;
    public int resId;

    public TitleBean(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public TitleBean() {
    }
}
