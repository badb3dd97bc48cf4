package com.draletia.buildingexam.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.draletia.buildingexam.MyApplication;

public class ToastUtils {

    /**
     * Short toast with the app context; from another thread it is posted to the main thread.
     */
    public static void showShort(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showShort(text));
        }
    }
}
