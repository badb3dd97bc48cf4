package com.draletia.buildingexam.utils;

import android.app.Activity;

import com.draletia.buildingexam.MyApplication;

public class Utils {

    /**
     * Whether an activity of this class is alive (created and not yet destroyed).
     */
    public static boolean isActivityExistsInStack(Class<? extends Activity> clz) {
        for (Activity activity : MyApplication.getInstance().getActivityStack()) {
            if (activity.getClass() == clz) {
                return true;
            }
        }
        return false;
    }
}
