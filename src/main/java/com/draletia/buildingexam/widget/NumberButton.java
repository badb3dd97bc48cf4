/*
 * A horizontal stepper built in code from three TextViews: minus, number and plus. A tap computes
 * the next value, ignores it if it is outside 1..buyMax, shows it, and then tells the listener.
 * setCurrentNumber and setBuyMax change state without notifying anyone.
 */
package com.draletia.buildingexam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletia.buildingexam.utils.SizeUtils;

/**
 * Quantity stepper "- n +", kept within 1..buyMax. Only the buttons notify the listener;
 * setCurrentNumber does not, so a recycled row can be set before its listener is replaced.
 */
public class NumberButton extends LinearLayout {
    private final TextView tvNumber;
    /**
     * With no limit set, only the lower bound of 1 applies.
     */
    private int buyMax = Integer.MAX_VALUE;
    private int number = 1;
    private OnNumChangedListener listener;

    public NumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Child order gives the layout "- n +".
        addView(getStepButton("-", -1));
        tvNumber = new TextView(context);
        tvNumber.setGravity(Gravity.CENTER);
        tvNumber.setMinWidth(SizeUtils.dp2px(36));
        tvNumber.setText(String.valueOf(number));
        addView(tvNumber);
        addView(getStepButton("+", 1));
    }

    private TextView getStepButton(String text, int step) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(4), SizeUtils.dp2px(10), SizeUtils.dp2px(4));
        // Each button reads the current number when tapped, not when it was built.
        tv.setOnClickListener(v -> {
            int next = number + step;
            // Example: at 1, minus gives 0 and is ignored; with buyMax 5, plus at 5 gives 6 and is
            // ignored.
            if (next < 1 || next > buyMax) return;
            // The display and number update before the listener runs, so getNumber there returns
            // the new value.
            setCurrentNumber(next);
            if (listener != null) listener.onNumChanged(next);
        });
        return tv;
    }

    public NumberButton setBuyMax(int buyMax) {
        // The current number is left as it is, even if it is now above the limit.
        this.buyMax = buyMax;
        return this;
    }

    public NumberButton setCurrentNumber(int number) {
        // Takes the value as given, with no range check; the next tap steps from it.
        this.number = number;
        tvNumber.setText(String.valueOf(number));
        return this;
    }

    public int getNumber() {
        return number;
    }

    public void setOnNumChangedListener(OnNumChangedListener listener) {
        this.listener = listener;
    }

    public interface OnNumChangedListener {
        void onNumChanged(int number);
    }
}
