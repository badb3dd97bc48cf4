package com.draletia.buildingexam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.lang.reflect.Method;

/**
 * RadioGroup for RadioButtons at any depth (e.g. inside row layouts): checking one unchecks the
 * others. It watches each button through the widget listener slot that RadioGroup itself uses, so
 * a button's own setOnCheckedChangeListener stays in place. Buttons are found when their subtree
 * is added to the group.
 */
public class MyRadioGroup extends LinearLayout {
    private RadioButton mChecked;
    private OnCheckedChangeListener mListener;
    private final CompoundButton.OnCheckedChangeListener mChildListener = (button, isChecked) -> {
        if (!isChecked || button == mChecked) return;
        RadioButton previous = mChecked;
        mChecked = (RadioButton) button;
        if (previous != null) previous.setChecked(false);
        if (mListener != null) mListener.onCheckedChanged(this, button.getId());
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        watch(child);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton rb = (RadioButton) view;
            try {
                Method m = CompoundButton.class.getDeclaredMethod("setOnCheckedChangeWidgetListener", CompoundButton.OnCheckedChangeListener.class);
                m.setAccessible(true);
                m.invoke(rb, mChildListener);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (rb.isChecked()) mChildListener.onCheckedChanged(rb, true);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the RadioButton with this id; the listener hears of it as of a tap.
     */
    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof RadioButton) ((RadioButton) view).setChecked(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
