/*
 * Pairs a title with a page number, given at construction or set later.
 */
package com.draletia.buildingexam.bean;

public class PdfTitleBean {

    public String title;
    public int page;

    public PdfTitleBean(String title, int page) {
        this.title = title;
        this.page = page;
    }

    public PdfTitleBean() {
    }
}
