// Replacement of PictureSelector's (com.luck.picture.lib) PhotoView for this build: only the members the app calls.
package com.luck.picture.lib.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image that zooms: pinch scales between 1x and 4x around the fingers, a double tap toggles
 * 2x, a drag pans while zoomed and a single tap is a click. The zoom is drawn over whatever the
 * image's own scale type shows.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private float scale = 1f;
    private float transX;
    private float transY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                moveTo(transX - dx, transY - dy);
                return true;
            }
        });
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float ratio = newScale / scale;
        scale = newScale;
        moveTo(focusX - (focusX - transX) * ratio, focusY - (focusY - transY) * ratio);
    }

    /** Keeps the zoomed picture covering the view: the offsets stay between w*(1-scale) and 0. */
    private void moveTo(float x, float y) {
        transX = Math.max(getWidth() * (1 - scale), Math.min(0, x));
        transY = Math.max(getHeight() * (1 - scale), Math.min(0, y));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Lets a surrounding pager turn pages only when the zoomed picture is at its edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f) return false;
        return direction > 0 ? transX > getWidth() * (1 - scale) + 0.5f : transX < -0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        super.onDraw(canvas);
        canvas.restore();
    }
}
