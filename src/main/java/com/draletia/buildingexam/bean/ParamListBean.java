/*
 * Holds server parameters as name-value string pairs, and each getter looks up one fixed name
 * through getValueByParamName and returns or parses its value. The getters need list to be
 * non-null and to contain the name, or they throw; numeric values must parse as float or int.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class ParamListBean extends BaseBean {

    public List<Param> list;

    public static class Param {
        public String param;
        public String value;
    }

    public float getShippingFee() {
        return Float.parseFloat(getValueByParamName("shippingFee").value);
    }

    public int getTestMinute() {
        return Integer.parseInt(getValueByParamName("testMinutes").value);
    }

    public float getFreeShippingFeeAmt() {
        return Float.parseFloat(getValueByParamName("freeShippingAmt").value);
    }

    public String getQQ() {
        return getValueByParamName("serviceQQ").value;
    }

    /**
     * Returns false without reading list.
     */
    public boolean isGroup() {
        return false;
    }

    public String getAboutUrl() {
        return getValueByParamName("aboutUrl").value;
    }

    public String getAboutWechat() {
        return getValueByParamName("aboutWechat").value;
    }

    public String getAboutQQGroup() {
        return getValueByParamName("aboutQQ").value;
    }

    public String getAboutTel() {
        return getValueByParamName("aboutTel").value;
    }


    /**
     * Scans list in order and returns the first entry whose param equals the name, or null if none
     * matches; an entry with a null param throws.
     */
    public Param getValueByParamName(String paramName) {
        for (Param param : list) {
            if (param.param.equals(paramName)) {
                return param;
            }
        }
        return null;
    }

}
