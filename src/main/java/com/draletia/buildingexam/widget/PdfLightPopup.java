/*
 * Popup that shows the item_popup_light layout, sliding vertically from 1 to 0 on show and from 0
 * to 1 on dismiss over 500 ms each. It adds no behaviour of its own.
 */
package com.draletia.buildingexam.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.draletia.buildingexam.R;

import razerdp.basepopup.BasePopupWindow;

public class PdfLightPopup extends BasePopupWindow {

    public PdfLightPopup(Context context) {
        super(context);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(1, 0, 500);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 500);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.item_popup_light);
    }
}
