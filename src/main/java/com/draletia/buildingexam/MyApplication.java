/*
 * Keeps the app-wide session in static state backed by storage. The user is saved as JSON under
 * "user" in the "user_info" store, and TOKEN is derived from it on every set. The current subject
 * lives in subjectTable through DBHelper, and each change is posted on RxBus. Live activities are
 * tracked in creation order by lifecycle callbacks. The static subject methods go through
 * instance.dbHelper, so they only work after onCreate has run.
 */
package com.draletia.buildingexam;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.gson.Gson;
import com.luck.picture.lib.rxbus2.RxBus;
import com.draletia.buildingexam.bean.ParamListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.db.DBHelper;
import com.draletia.buildingexam.utils.SPUtils;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the session (user, token, current subject, system params), the shared Gson and the stack
 * of live activities.
 */
public class MyApplication extends Application {

    /**
     * Token of the logged-in user, sent with every request; "" when logged out.
     */
    public static String TOKEN = "";

    /**
     * Null until onCreate assigns it.
     */
    private static MyApplication instance;
    private static Gson gson = new Gson();
    private static UserBean globalUserBean;

    /**
     * Used only by the subject methods.
     */
    private DBHelper dbHelper;
    /**
     * Held in memory only, so it is null after a restart until setParamList is called again.
     */
    private ParamListBean paramList;
    /**
     * Activities in creation order: added when created and removed when destroyed, so only live
     * ones remain.
     */
    private List<Activity> activityStack = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so static helpers that read instance can use it for the rest of startup.
        instance = this;
        dbHelper = new DBHelper(this);
        // The user of the last run survives a restart, so MainActivity can log in again by itself.
        setGlobalUserBean(gson.fromJson(SPUtils.getInstance("user_info").getString("user", null), UserBean.class));
        LitePal.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public List<Activity> getActivityStack() {
        return activityStack;
    }

    public static Gson getGlobalGson() {
        return gson;
    }

    /**
     * null = logged out.
     */
    public static UserBean getGlobalUserBean() {
        return globalUserBean;
    }

    public static void setGlobalUserBean(UserBean userBean) {
        globalUserBean = userBean;
        // Logging out (null) writes null under "user", so the next start restores no one.
        SPUtils.getInstance("user_info").put("user", userBean == null ? null : gson.toJson(userBean));
        // Falls back to "" when the user, its item or its token is null, so requests never carry a
        // null token.
        TOKEN = userBean == null || userBean.item == null || userBean.item.token == null ? "" : userBean.item.token;
    }

    public static String getGlobalUserId() {
        return globalUserBean == null ? "" : globalUserBean.item.id;
    }

    /**
     * The current subject, kept in the subject table so it survives a restart; "" when none.
     */
    public static String getSubjectId() {
        // Newest row by id. setSubjectId keeps at most one row in any case.
        Cursor cursor = instance.dbHelper.getReadableDatabase()
                .rawQuery("select subjectId from subjectTable order by id desc limit 1", null);
        try {
            // "" when the table is empty or the stored value is null.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            // Closed in finally, so the cursor is released even if reading throws.
            cursor.close();
        }
    }

    public static void setSubjectId(String subjectId) {
        SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
        // Clears the table before the insert, so exactly one row holds the current subject.
        db.delete("subjectTable", null, null);
        db.execSQL("insert into subjectTable (subjectId) values (?)", new Object[]{subjectId});
        // Posted after the write, so a receiver that calls getSubjectId sees the new value; for id
        // 12 the message is "subjectId:12".
        RxBus.getDefault().post("subjectId:" + subjectId);
    }

    public static void deleletSubjectAllFromDb() {
        // After this, getSubjectId returns "". Unlike setSubjectId, nothing is posted on RxBus.
        instance.dbHelper.getWritableDatabase().delete("subjectTable", null, null);
    }

    public ParamListBean getParamListan() {
        return paramList;
    }

    public void setParamList(ParamListBean paramList) {
        this.paramList = paramList;
    }
}
