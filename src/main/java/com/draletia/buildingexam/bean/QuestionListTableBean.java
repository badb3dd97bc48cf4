/*
 * LitePal table row keyed by a unique, non-null serviceId, owning a list of questions that starts
 * empty rather than null.
 */
package com.draletia.buildingexam.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class QuestionListTableBean extends LitePalSupport {

    public int id;
    @Column(unique = true, nullable = false)
    public String serviceId;

    public List<QuestionBean.Question> questions = new ArrayList<>();
}
