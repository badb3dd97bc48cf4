/*
 * Serializable holder for a token record: access_token, refresh_token, an int expires_in, openid,
 * scope and unionid.
 */
package com.draletia.buildingexam.bean.thirdbean;

import java.io.Serializable;

public class WXAccessTokenBean implements Serializable {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
