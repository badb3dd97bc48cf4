package com.draletia.buildingexam.utils;

import android.text.TextUtils;

import com.draletia.buildingexam.bean.QuestionBean;

import org.litepal.LitePal;

import java.util.List;

/**
 * Answer progress kept in LitePal rows of QuestionBean.Question, one set of rows per tag
 * (table_tag_id), matched to the server's questions by serviceId.
 */
public class DbQuestionUtils {

    public static void delQuestionsFromDbByTagId(String tagId) {
        if (!TextUtils.isEmpty(tagId)) {
            LitePal.deleteAll(QuestionBean.Question.class, "table_tag_id=?", tagId);
        }
    }

    public static void saveQuestionsChangeToDb(String tagId, QuestionBean.Question question) {
        question.table_tag_id = tagId;
        question.saveOrUpdate("serviceId=? and table_tag_id=?", question.serviceId, tagId);
    }

    /**
     * Copies the stored answer state onto the given questions, then calls back with them.
     */
    public static void synQuestionsFromDb(String tagId, List<QuestionBean.Question> questions, SynQuestionCallBack callBack) {
        if (!TextUtils.isEmpty(tagId)) {
            List<QuestionBean.Question> saved = LitePal.where("table_tag_id=?", tagId).find(QuestionBean.Question.class);
            for (QuestionBean.Question question : questions) {
                for (QuestionBean.Question s : saved) {
                    if (TextUtils.equals(s.serviceId, question.serviceId)) {
                        question.answerStatus = s.answerStatus;
                        question.myAnswer = s.myAnswer;
                    }
                }
            }
        }
        callBack.success(questions);
    }

    public static void delAll() {
        LitePal.deleteAll(QuestionBean.Question.class);
    }

    public interface SynQuestionCallBack {
        void success(List<QuestionBean.Question> questions);
    }
}
