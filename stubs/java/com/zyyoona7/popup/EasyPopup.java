// Replacement of EasyPopup's EasyPopup for this build: only the members the app calls, over a PopupWindow.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class EasyPopup {
    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    /** xGravity of showAtAnchorView: right edges aligned. */
    public static final int ALIGN_RIGHT = 4;

    private final PopupWindow popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private Context context;
    private int layoutId;
    private boolean dim;
    /**
     * Starts at 0, so enabling dim without calling setDimValue sets a dim amount of 0 and nothing
     * darkens. EasyPopup itself defaults to 0.7.
     */
    private float dimValue;
    private OnViewListener onViewListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        this.context = context;
        return this;
    }

    public EasyPopup setContentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        popup.setAnimationStyle(animationStyle);
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        popup.setFocusable(enable);
        popup.setOutsideTouchable(enable);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean dim) {
        this.dim = dim;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        this.onViewListener = listener;
        return this;
    }

    /** Inflates the content now, so its views can be looked up before the first show. */
    public EasyPopup apply() {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        popup.setContentView(view);
        if (onViewListener != null) {
            onViewListener.initViews(view, this);
        }
        return this;
    }

    public View findViewById(int id) {
        return popup.getContentView().findViewById(id);
    }

    /** Only what the app uses: below the anchor (any yGravity), left- or (ALIGN_RIGHT) right-aligned, then shifted. */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int xOffset, int yOffset) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Any other xGravity places the popup's left edge on the anchor's left edge plus xOffset.
        // EasyPopup also centres the popup or places it beside the anchor, and yGravity can put it
        // above or over the anchor.
        int x = xGravity == ALIGN_RIGHT ? anchor.getWidth() - content.getMeasuredWidth() + xOffset : xOffset;
        popup.showAsDropDown(anchor, x, yOffset);
        if (dim) {
            View container = content.getRootView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container.getLayoutParams();
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = dimValue;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, lp);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
