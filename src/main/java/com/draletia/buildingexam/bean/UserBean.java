/*
 * Models the account reply. Its token reaches every request through
 * MyApplication.setGlobalUserBean, which copies it into TOKEN.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply of UserLogin, UserBind, UserRegister and UserLoad: the account in item.
 */
public class UserBean extends BaseBean {

    public User item;

    public static class User implements Serializable {
        public String id;
        public String no;
        public String loginCode;
        public String loginPwd;
        public String userName;
        public String endTime;
        public double point;
        public String token;

        /**
         * Parameters of UserEdit.ashx.
         */
        public Map<String, String> getParams() {
            // Only id and userName are sent, so this edit changes nothing else.
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("userName", userName);
            return params;
        }
    }
}
