/*
 * Parses a set of questions from the server, with two int bounds maxNo and minNo, and lets each
 * Question also be saved by LitePal, though most of its fields are left out of the table.
 * getOptions turns eight fixed option and image slots into a list, and isMultiChoose reads the
 * answer format to tell single from multiple choice. Question and its nested types are
 * Serializable so a whole question, images and options included, can be serialized.
 */
package com.draletia.buildingexam.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draletia.buildingexam.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class QuestionBean extends BaseBean {


    public int maxNo;
    public int minNo;

    public List<Question> list;

    public static class Question extends LitePalSupport implements Serializable {

        /**
         * LitePal ignores every field marked this way, so only serviceId, table_tag_id,
         * answerStatus and myAnswer become columns; option texts, images, answer and title are not
         * restored when a Question is loaded from the database.
         */
        @Column(ignore = true)
        public String option0;
        @Column(ignore = true)
        public String option1;
        @Column(ignore = true)
        public String option2;
        @Column(ignore = true)
        public String option3;
        @Column(ignore = true)
        public String option4;
        @Column(ignore = true)
        public String option5;
        @Column(ignore = true)
        public String option6;
        @Column(ignore = true)
        public String option7;

        /**
         * Image names paired slot by slot with option0 to option7; getOptions reads optionN
         * together with imgN.
         */
        @Column(ignore = true)
        public String img0;
        @Column(ignore = true)
        public String img1;
        @Column(ignore = true)
        public String img2;
        @Column(ignore = true)
        public String img3;
        @Column(ignore = true)
        public String img4;
        @Column(ignore = true)
        public String img5;
        @Column(ignore = true)
        public String img6;
        @Column(ignore = true)
        public String img7;

        @Column(ignore = true)
        public List<QuestionImg> images;

        /**
         * Serializable because Question is serialized together with its images list.
         */
        public static class QuestionImg implements Serializable {
            public int type;
            public String imgName;
            public int no;
        }

        @Column(ignore = true)
        public int no;
        @Column(ignore = true)
        public String answer;
        /**
         * Gson reads the JSON key id into serviceId, which is also a stored column.
         */
        @SerializedName("id")
        public String serviceId;
        public String table_tag_id;
        /**
         * Starts as an empty string, so it stays empty rather than null when the key is missing
         * from the parsed data.
         */
        @Column(ignore = true)
        public String explain = "";
        @Column(ignore = true)
        public String title;
        @Column(ignore = true)
        public float score;
        @Column(ignore = true)
        public String typeTitle;
        @Column(ignore = true)
        public String remark = "";
        @Column(ignore = true)
        public int type;

        /**
         * Persisted columns holding the user's state for this question, starting at 0 and an empty
         * string.
         */
        public int answerStatus = 0;
        public String myAnswer = "";
        @Column(ignore = true)
        public boolean collected;

        /**
         * Walks the slots from 0 upward and stops at the first slot where both text and image are
         * empty, so later slots are skipped even if filled. A slot with only an image still
         * counts. For example option0 "A", empty option1 and img1, and option2 "C" give one
         * option. An empty slot 0 gives an empty list, and at most eight options are returned.
         */
        public List<OptionContent> getOptions() {
            List<OptionContent> options = new ArrayList<>();
            if (!TextUtils.isEmpty(option0) || !TextUtils.isEmpty(img0)) {
                options.add(new OptionContent(option0, img0));
                if (!TextUtils.isEmpty(option1) || !TextUtils.isEmpty(img1)) {
                    options.add(new OptionContent(option1, img1));
                    if (!TextUtils.isEmpty(option2) || !TextUtils.isEmpty(img2)) {
                        options.add(new OptionContent(option2, img2));
                        if (!TextUtils.isEmpty(option3) || !TextUtils.isEmpty(img3)) {
                            options.add(new OptionContent(option3, img3));
                            if (!TextUtils.isEmpty(option4) || !TextUtils.isEmpty(img4)) {
                                options.add(new OptionContent(option4, img4));
                                if (!TextUtils.isEmpty(option5) || !TextUtils.isEmpty(img5)) {
                                    options.add(new OptionContent(option5, img5));
                                    if (!TextUtils.isEmpty(option6) || !TextUtils.isEmpty(img6)) {
                                        options.add(new OptionContent(option6, img6));
                                        if (!TextUtils.isEmpty(option7) || !TextUtils.isEmpty(img7)) {
                                            options.add(new OptionContent(option7, img7));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return options;
        }

        /**
         * A comma in answer marks several correct options: "A,C" counts as multi-choice and "B"
         * does not. answer must be non-null.
         */
        public boolean isMultiChoose() {
            return answer.contains(",");
        }

        /**
         * Text and image name of one option; when built by getOptions, at least one of the two is
         * non-empty.
         */
        public static class OptionContent implements Serializable {
            public OptionContent(String optionName, String optionImg) {
                this.optionName = optionName;
                this.optionImg = optionImg;
            }

            public OptionContent() {
            }

            public String optionName;
            public String optionImg;

        }

    }
}
