/*
 * Notice list response; each Notice has an id, title, remark and add time.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class NoticeListBean extends BaseBean {

    public List<Notice> list;

    public static class Notice {

        public String id;
        public String title;
        public String remark;
        public String addTime;
    }
}
