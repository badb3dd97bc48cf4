/*
 * Reads the app's version name from the package manager.
 */
package com.draletia.buildingexam.utils;

import android.content.pm.PackageManager;

import com.draletia.buildingexam.MyApplication;

public class MyAppUtils {

    public static String getAppVersionName() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives "" instead of an exception.
            return "";
        }
    }
}
