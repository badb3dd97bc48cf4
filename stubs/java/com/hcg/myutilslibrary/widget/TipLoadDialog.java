// Replacement of com.hcg.myutilslibrary's TipLoadDialog for this build: only the members the app calls.
package com.hcg.myutilslibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small centred tip. Type 1 shows a spinner and stays until dismissed; type 2 (success) and
 * type 4 (info) show a mark and close by themselves after the tip time. The dismiss listener runs
 * whenever a showing dialog closes.
 */
public class TipLoadDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    private final ProgressBar progress;
    private final TextView mark;
    private final TextView message;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoClose = () -> {
        if (isShowing()) dismiss();
    };
    private int type;
    private int tipTime = 1000;
    private DismissListener dismissListener;

    public TipLoadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth((int) (120 * dp));
        int pad = (int) (16 * dp);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xDD333333);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        progress = new ProgressBar(context);
        box.addView(progress);
        mark = new TextView(context);
        mark.setTextColor(Color.WHITE);
        mark.setTextSize(30);
        box.addView(mark);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setTextSize(15);
        message.setPadding(0, (int) (8 * dp), 0, 0);
        box.addView(message);
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(d -> {
            handler.removeCallbacks(autoClose);
            if (dismissListener != null) dismissListener.onDismiss();
        });
        showType();
    }

    public TipLoadDialog setMsgAndType(String msg, int type) {
        this.type = type;
        message.setText(msg);
        showType();
        return this;
    }

    public TipLoadDialog setTipTime(int ms) {
        tipTime = ms;
        return this;
    }

    public TipLoadDialog setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(autoClose);
        if (type == 2 || type == 4) handler.postDelayed(autoClose, tipTime);
    }

    private void showType() {
        progress.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mark.setVisibility(type == 2 || type == 4 ? View.VISIBLE : View.GONE);
        mark.setText(type == 2 ? "\u2714" : "!");
    }
}
