package com.draletia.buildingexam.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Outer scroller of a page with pinned tabs. Once the tabs are pinned (needScroll false) it stops
 * taking touches from its content, so the pages below the tabs scroll instead.
 */
public class JudgeNestedScrollView extends NestedScrollView {
    private boolean needScroll = true;

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super always runs, so the drag tracking stays current for when needScroll turns back on.
        boolean intercept = super.onInterceptTouchEvent(ev);
        return needScroll && intercept;
    }
}
