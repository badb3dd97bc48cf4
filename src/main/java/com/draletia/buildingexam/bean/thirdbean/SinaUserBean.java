/*
 * Plain data holder for a user profile, with public fields only and no methods: counts are int,
 * flags are boolean and most text is String. It nests a StatusBean for one status record and an
 * InsecurityBean with a single flag. StatusBean in turn nests small holders for comment settings,
 * visibility and per-type attitude counts. Nothing here fills or checks the fields, so every
 * reference field starts null and every number starts at zero until a caller assigns it.
 */
package com.draletia.buildingexam.bean.thirdbean;

import java.util.List;

public class SinaUserBean {

    /**
     * The numeric id is a long, while idstr is a separate String field.
     */
    public long id;
    public String idstr;
    public String screen_name;
    public String name;
    public String province;
    public String city;
    public String location;
    public String description;
    public String url;
    public String profile_image_url;
    public String cover_image_phone;
    public String profile_url;
    public String domain;
    public String weihao;
    public String gender;
    public int followers_count;
    public int friends_count;
    public int pagefriends_count;
    public int statuses_count;
    public int video_status_count;
    public int favourites_count;
    public String created_at;
    public boolean following;
    public boolean allow_all_act_msg;
    public boolean geo_enabled;
    public boolean verified;
    public int verified_type;
    public String remark;
    /**
     * A single nested status record that stays null until assigned, so readers must check it
     * before use.
     */
    public StatusBean status;
    public int ptype;
    public boolean allow_all_comment;
    public String avatar_large;
    public String avatar_hd;
    public String verified_reason;
    public String verified_trade;
    public String verified_reason_url;
    public String verified_source;
    public String verified_source_url;
    public boolean follow_me;
    public boolean like;
    public boolean like_me;
    public int online_status;
    public int bi_followers_count;
    public String lang;
    public int star;
    public int mbtype;
    public int mbrank;
    public int urank;
    public int block_word;
    public int block_app;
    public int credit_score;
    public int user_ability;
    public int story_read_state;
    public int vclub_member;
    public InsecurityBean insecurity;

    /**
     * A static nested class, so it can be created without an enclosing SinaUserBean instance.
     */
    public static class StatusBean {
        public String created_at;
        public long id;
        public String mid;
        public String idstr;
        public boolean can_edit;
        public String text;
        public int source_allowclick;
        public int source_type;
        public String source;
        public boolean favorited;
        public boolean truncated;
        public String in_reply_to_status_id;
        public String in_reply_to_user_id;
        public String in_reply_to_screen_name;
        /**
         * Declared as Object, so it accepts a value of any type; callers must check and cast it
         * before use.
         */
        public Object geo;
        public boolean is_paid;
        public int mblog_vip_type;
        public int reposts_count;
        public int comments_count;
        public int attitudes_count;
        public int pending_approval_count;
        public boolean isLongText;
        public int mlevel;
        public VisibleBean visible;
        public int biz_feature;
        public int hasActionTypeCard;
        public int userType;
        public int positive_recom_flag;
        public String gif_ids;
        public int is_show_bulletin;
        public CommentManageInfoBean comment_manage_info;
        public int content_auth;
        public String rid;
        /**
         * List fields start null rather than empty, so a missing list must be handled apart from
         * an empty one.
         */
        public List<MultiAttitudeBean> multi_attitude;
        /**
         * Holds boxed Integer values because a List cannot hold int; unboxing a null element would
         * throw.
         */
        public List<Integer> biz_ids;
        public int hide_flag;
        public int textLength;
        public int more_info_type;
        public int page_type;

        public static class CommentManageInfoBean {
            public int comment_permission_type;
            public int approval_comment_type;
        }

        public static class VisibleBean {
            public int type;
            public int list_id;
        }

        public static class MultiAttitudeBean {
            public int type;
            public int count;
        }
    }

    /**
     * A static nested holder with one boolean, which defaults to false when never set.
     */
    public static class InsecurityBean {
        public boolean sexual_content;
    }
}
