// Replacement of com.hcg.myutilslibrary's AlphaImageButton for this build: only the members the app calls.
package com.hcg.myutilslibrary.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** An image that dims while it is pressed. */
public class AlphaImageButton extends AppCompatImageView {

    public AlphaImageButton(Context context) {
        super(context);
    }

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
