/*
 * Builds styled text one segment at a time, with each style method applying to the whole of the
 * last segment appended. The start index of that segment is the only state shared between append
 * and the style methods.
 */
package com.draletia.buildingexam.utils;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;

import com.draletia.buildingexam.MyApplication;

/**
 * Builds styled text: each setter styles the segment appended last.
 */
public class SpanUtils {
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the last segment; the segment runs from here to the current end of the builder.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils appendImage(Bitmap bitmap) {
        append(" ");
        // The space appended above is the character the image is drawn in place of.
        return setSpan(new ImageSpan(MyApplication.getInstance(), bitmap));
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    public SpanUtils setBackgroundColor(int color) {
        return setSpan(new BackgroundColorSpan(color));
    }

    public SpanUtils setStrikethrough() {
        return setSpan(new StrikethroughSpan());
    }

    public SpanUtils setFontSize(int size, boolean isSp) {
        return setSpan(new AbsoluteSizeSpan(size, isSp));
    }

    /**
     * Returns the live builder, so later appends also change text already handed out.
     */
    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils setSpan(Object span) {
        // Example: append("ab").append("cd").setForegroundColor(c) colours "cd" from 2 to 4. A
        // zero-length range, as after append(""), makes setSpan throw IllegalArgumentException for
        // exclusive spans.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
