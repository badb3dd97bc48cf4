/*
 * Challenge summary response that reuses ChallengeListBean.Challenge for its list and adds days,
 * bestNum and the today flag.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

import java.util.List;

public class ChallengeSumResultBean extends BaseBean {

    public List<ChallengeListBean.Challenge> list;
    public int days;
    public int bestNum;
    public boolean today;
}
