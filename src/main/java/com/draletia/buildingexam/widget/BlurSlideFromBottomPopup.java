/*
 * Bottom popup whose layout holds a number picker, which starts at 1, and a confirm button.
 * Pressing confirm passes the picker's current number to the registered OnSureListener. The popup
 * slides in and out vertically over 300 ms.
 */
package com.draletia.buildingexam.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * @Description: 带模糊效果的底部弹窗
 */

public class BlurSlideFromBottomPopup extends BasePopupWindow {

    private final CommonShapeButton bSure;
    private OnSureListener listener;

    public BlurSlideFromBottomPopup(Context context) {
        super(context);
        // The views are looked up right after super, so the layout from onCreateContentView must
        // contain both b_sure and nb_number.
        bSure = (CommonShapeButton) findViewById(R.id.b_sure);
        NumberButton nb = (NumberButton) findViewById(R.id.nb_number);
        nb.setCurrentNumber(1);
        bSure.setOnClickListener(v -> {
            if (listener != null) {
                // The number is read when the button is clicked, not when the popup is built, so
                // it reflects the user's latest choice.
                listener.onSure(nb.getNumber());
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1, 0, 300);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 300);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_blur_slide_from_bottom);
    }

    public void setOnSureListener(OnSureListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and passing null makes
        // the button do nothing.
        this.listener = listener;
    }

    public interface OnSureListener{
        void onSure(int number);
    }
}
