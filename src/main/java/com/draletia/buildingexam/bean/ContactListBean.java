/*
 * Customer contact response: a list of Contact entries, each with an id, title, content, integer
 * type and remark.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

/**
 * 联系客服列表
 **/

public class ContactListBean extends BaseBean {
    public List<Contact> list;

    public static class Contact {

        public String id;
        public String title;
        public String content;
        public int type;
        public String remark;
    }
}
