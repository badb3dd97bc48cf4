/*
 * Advert list response; each Advert carries an id, an integer refType with its refId, a title, an
 * image name and a url.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class AdvertListBean extends BaseBean {

    public List<Advert> list;

    public static class Advert {

        public String id;
        public int refType;
        public String refId;
        public String title;
        public String imgName;
        public String url;
    }
}
