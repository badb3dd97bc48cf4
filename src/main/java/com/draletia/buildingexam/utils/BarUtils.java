/*
 * Colours the status bar and lays content under it, or makes the bar translucent on older systems.
 * Toggles dark status-bar icons and pushes a view down by the bar's height. A weak set remembers
 * which views already got the margin.
 */
package com.draletia.buildingexam.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The screens that colour the status bar lay their content under it and push their root view
 * down by its height.
 */
public class BarUtils {
    /**
     * Weak keys let views be garbage-collected while still preventing the margin from being added
     * twice.
     */
    private static Set<View> marginAdded = Collections.newSetFromMap(new WeakHashMap<>());

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // From Lollipop the app draws the bar background itself, and LAYOUT_FULLSCREEN places
        // content under the bar, which is why screens push their root down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(color);
        } else {
            // Before Lollipop the colour is ignored and the bar is only made translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int vis = decor.getSystemUiVisibility();
            // Dark icons need M or later. On older systems the call does nothing.
            decor.setSystemUiVisibility(isLightMode ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Adds the status bar height to the view's top margin once, however often it is called.
     */
    public static void addMarginTopEqualStatusBarHeight(View view) {
        // add returns false for a view seen before, so repeated calls do not stack margins.
        if (marginAdded.add(view)) {
            // The view's layout params must be MarginLayoutParams, or the cast throws.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.topMargin += getStatusBarHeight(view);
            view.setLayoutParams(lp);
        }
    }

    private static int getStatusBarHeight(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system dimension is not found, leaving the margin unchanged.
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }
}
