package com.draletia.buildingexam.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Option row: it takes every touch itself, so a tap anywhere on the row (also on its disabled
 * letter and RadioButton) reaches the row's click listener.
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
