/*
 * Challenge list response; each entry has a user id and name, an add time and a count in num.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class ChallengeListBean extends BaseBean {

    public List<Challenge> list;

    public static class Challenge {
        public String userId;
        public String userName;
        public String addTime;
        public int num;
    }
}
