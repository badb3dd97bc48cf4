// Replacement of com.hcg.myutilslibrary's RxDialogSure for this build: only the members the app calls.
package com.hcg.myutilslibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message dialog with a title, a body and one confirm button. */
public class RxDialogSure extends Dialog {

    private final TextView title;
    private final TextView content;
    private final TextView sure;

    public RxDialogSure(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setMinimumWidth((int) (260 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        title = new TextView(context);
        title.setTextSize(17);
        title.setTextColor(0xFF222222);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, 0);
        box.addView(title);
        content = new TextView(context);
        content.setTextSize(15);
        content.setTextColor(0xFF555555);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        box.addView(content);
        sure = new TextView(context);
        sure.setText("确定");
        sure.setTextSize(16);
        sure.setTextColor(0xFF3F7FE0);
        sure.setGravity(Gravity.CENTER);
        sure.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
        box.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setSureListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }
}
