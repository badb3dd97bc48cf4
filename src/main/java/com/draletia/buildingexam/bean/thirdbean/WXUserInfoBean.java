package com.draletia.buildingexam.bean.thirdbean;

import java.io.Serializable;

/**
 * openid	普通用户的标识，对当前开发者帐号唯一
 * nickname	普通用户昵称
 * sex	    普通用户性别，1为男性，2为女性
 * province	普通用户个人资料填写的省份
 * city	    普通用户个人资料填写的城市
 * country	国家，如中国为CN
 * headimgurl	用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空。若用户更换头像，原有头像URL将失效。
 * unionid
 */

public class WXUserInfoBean implements Serializable {
    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;

    public String language;//	国家地区语言版本，zh_CN 简体，zh_TW 繁体，en 英语
}
