// Replacement of com.hcg.myutilslibrary's CommonShapeButton for this build: only the members the app calls.
package com.hcg.myutilslibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button drawn as a filled rounded rectangle. The fill starts as the colour of an
 * android:background colour given in XML, else the theme's primary colour; setFillColorBg
 * repaints it. The text is white unless android:textColor is given.
 */
public class CommonShapeButton extends AppCompatButton {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final GradientDrawable shape = new GradientDrawable();

    public CommonShapeButton(Context context) {
        this(context, null);
    }

    public CommonShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable given = getBackground();
        int fill;
        if (given instanceof ColorDrawable) {
            fill = ((ColorDrawable) given).getColor();
        } else {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
            fill = a.getColor(0, 0xFF3F7FE0);
            a.recycle();
        }
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        shape.setColor(fill);
        setBackground(shape);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
    }

    public void setFillColorBg(int color) {
        shape.setColor(color);
        invalidate();
    }
}
