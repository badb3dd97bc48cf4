/*
 * Holds a list of point records with auth, message and success flags, and each Point can report
 * whether it was added on the current day.
 */
package com.draletia.buildingexam.bean;

import android.annotation.SuppressLint;

import com.draletia.buildingexam.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PointListBean {
    public boolean auth;
    public String message;
    public boolean success;
    public List<Point> list;

    public static class Point {
        public long no;
        public int type;
        public String addTime;
        public String billCode;
        public String id;
        public double point;
        public String remark;
        public String typeTitle;

        @SuppressLint("SimpleDateFormat")
        public boolean isTodaySign() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date());
            // Passes addTime through the same day-only pattern as today's date, so both sides are
            // compared as yyyy-MM-dd text in the formatter's default time zone.
            return date.equals(TimeUtils.date2String(TimeUtils.string2Date(addTime, dateFormat), dateFormat));
        }
    }
}
