/*
 * Builds a bottom sheet in code: a vertical list of five text rows, each tied to one
 * SharedListener method. A tap on a row closes the sheet and then runs that method.
 */
package com.draletia.buildingexam.utils;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet of share targets; a tap closes it and calls the listener.
 */
public class ShareDialogUtils {

    /**
     * Each method reference binds the listener when it is evaluated, so a null listener throws
     * NullPointerException here rather than on tap.
     */
    public static void showSharedDialog(Activity activity, SharedListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Rows appear top to bottom in the order of these calls.
        addTarget(dialog, layout, "微信好友", listener::sharedToWXFriend);
        addTarget(dialog, layout, "微信朋友圈", listener::sharedToWXFriendCircle);
        addTarget(dialog, layout, "微信收藏", listener::sharedToWXCollect);
        addTarget(dialog, layout, "QQ好友", listener::sharedToQQFriend);
        addTarget(dialog, layout, "QQ空间", listener::sharedToQQZone);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Adds one full-width, centred row of 16sp text with 14dp of padding above and below.
     */
    private static void addTarget(BottomSheetDialog dialog, LinearLayout layout, String text, Runnable action) {
        TextView textView = new TextView(layout.getContext());
        textView.setText(text);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, SizeUtils.dp2px(14), 0, SizeUtils.dp2px(14));
        // The sheet is dismissed before the action runs, so the action can start another screen or
        // dialog without this sheet staying on top.
        textView.setOnClickListener(v -> {
            dialog.dismiss();
            action.run();
        });
        layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface SharedListener {
        void sharedToSina();

        void sharedToWXFriend();

        void sharedToWXFriendCircle();

        void sharedToWXCollect();

        void sharedToQQFriend();

        void sharedToQQZone();
    }
}
