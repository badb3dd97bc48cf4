/*
 * Goods list response. Each Goods carries its type, state, time and price strings, buy count,
 * dates, price, point and image list. Goods and the nested GoodsImgInfo both implement
 * Serializable, so a Goods can be serialized together with its images.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GoodsListBean extends BaseBean {

    public List<Goods> list;

    public static class Goods implements Serializable {

        public String id;
        public int type;
        public int state;
        public String imgName;
        public String fileName;
        public String timePoint;
        public String timePrice;
        public int buyNum;
        public String begTime;
        public String endTime;
        public String title;
        public String remark;
        public List<GoodsImgInfo> images;
        public double price;
        public double point;

        public static class GoodsImgInfo implements Serializable{

            public String id;
            public int type;
            public String imgName;
        }
    }
}
