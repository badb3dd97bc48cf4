/*
 * Fills a triangle that spans the full drawable bounds, with its point at the middle of the side
 * named by the direction. The paint carries the colour, alpha and colour filter.
 */
package com.draletia.buildingexam.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Filled triangle over the whole bounds, the arrow of a popup. Directions: 12 points up, 13 down,
 * 14 left, 15 right.
 */
public class TriangleDrawable extends Drawable {
    /**
     * Only these three directions have constants; any other value draws a right-pointing triangle.
     */
    public static final int TOP = 12;
    public static final int BOTTOM = 13;
    public static final int LEFT = 14;

    private final int arrowDirection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TriangleDrawable(int arrowDirection, int color) {
        this.arrowDirection = arrowDirection;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        // Example: bounds (0,0,20,10) give the points (0,10), (10,0) and (20,10), with the base on
        // the bottom edge.
        if (arrowDirection == TOP) {
            path.moveTo(b.left, b.bottom);
            path.lineTo(b.exactCenterX(), b.top);
            path.lineTo(b.right, b.bottom);
        } else if (arrowDirection == BOTTOM) {
            path.moveTo(b.left, b.top);
            path.lineTo(b.exactCenterX(), b.bottom);
            path.lineTo(b.right, b.top);
        } else if (arrowDirection == LEFT) {
            path.moveTo(b.right, b.top);
            path.lineTo(b.left, b.exactCenterY());
            path.lineTo(b.right, b.bottom);
        } else {
            path.moveTo(b.left, b.top);
            path.lineTo(b.right, b.exactCenterY());
            path.lineTo(b.left, b.bottom);
        }
        // Closing the path joins the last point back to the first, so the fill covers the whole
        // triangle.
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Replaces the alpha of the colour passed to the constructor.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The area outside the triangle is left transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
