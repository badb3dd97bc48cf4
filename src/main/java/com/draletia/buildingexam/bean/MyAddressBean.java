/*
 * One delivery address; it extends BaseBean, so it can also be read as a response, and getParams
 * turns it into string request fields.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyAddressBean extends BaseBean implements Serializable {

    public boolean isTest = false;
    public String id;
    public String userId;
    public String provinceId;
    public String cityId;
    public String districtId;
    public String addressTitle;
    public String detail;
    public String receiver;
    public String phone;
    public boolean isDefault;
    public String remark;

    /**
     * Every null field becomes an empty string and isDefault becomes "true" or "false", so the map
     * never holds null values; isTest is not sent. Example: an address with no id yet gives id="".
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id == null ? "" : id);
        params.put("userId", userId == null ? "" : userId);
        params.put("provinceId", provinceId == null ? "" : provinceId);
        params.put("cityId", cityId == null ? "" : cityId);
        params.put("districtId", districtId == null ? "" : districtId);
        params.put("addressTitle", addressTitle == null ? "" : addressTitle);
        params.put("detail", detail == null ? "" : detail);
        params.put("receiver", receiver == null ? "" : receiver);
        params.put("phone", phone == null ? "" : phone);
        params.put("remark", remark == null ? "" : remark);
        params.put("isDefault", isDefault ? "true" : "false");
        return params;
    }
}
