/*
 * Plain holder for a title, an integer resInt, and money and model strings.
 */
package com.draletia.buildingexam.bean;

public class ContentBean {
    public String title;
    public int resInt;
    public String money;
    public String model;
}
