// Replacement of com.hcg.myutilslibrary's RxDialogScaleView for this build: only the members the app calls.
package com.hcg.myutilslibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.luck.picture.lib.photoview.PhotoView;

/** Shows one image full screen; pinch or double tap zooms, a single tap closes. */
public class RxDialogScaleView extends Dialog {

    private final PhotoView image;

    public RxDialogScaleView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        image = new PhotoView(context);
        image.setBackgroundColor(Color.BLACK);
        image.setOnClickListener(v -> dismiss());
        setContentView(image);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
