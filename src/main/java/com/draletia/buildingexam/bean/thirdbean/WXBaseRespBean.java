/*
 * Plain holder: int errCode and type, plus code, state, lang, country and url strings.
 */
package com.draletia.buildingexam.bean.thirdbean;

public class WXBaseRespBean {
    public int errCode;
    public String code;
    public String state;
    public String lang;
    public String country;
    public String url;
    public int type;
}
