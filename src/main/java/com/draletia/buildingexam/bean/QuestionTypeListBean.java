/*
 * Extends BaseBean with a list of question types, each holding a numeric type, id, title and
 * remark.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class QuestionTypeListBean extends BaseBean {


    public List<QuestionType> list;

    public static class QuestionType {
        public int type;
        public String id;
        public String title;
        public String remark;
    }

}
