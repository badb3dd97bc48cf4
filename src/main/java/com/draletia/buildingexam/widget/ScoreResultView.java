/*
 * Custom view that draws a score, a smaller unit mark after it and a label above it. Around them
 * it draws an arc filled in proportion to a fraction, inside a full gray ring. Text and fraction
 * come from XML attributes or the setters, and each setter triggers a redraw. All geometry is
 * worked out in onDraw from the measured size and the score's text width.
 */
package com.draletia.buildingexam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.draletia.buildingexam.R;
import com.draletia.buildingexam.utils.SizeUtils;

public class ScoreResultView extends View {

    private Paint grayCirclePaint;
    private Paint blueCirclerPaint;
    private Paint blueTxtPaint;
    private Paint grayTxtPaint;

    private String text;
    private float fraction;

    public ScoreResultView(Context context) {
        this(context, null);
    }

    public ScoreResultView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed both as the style attribute and as the default style resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreResultView, defStyleAttr, defStyleAttr);
        // The text is null when the attribute is missing; onDraw measures it, so it must be set
        // through XML or setText before the view draws.
        text = typedArray.getString(R.styleable.ScoreResultView_text);
        fraction = typedArray.getFloat(R.styleable.ScoreResultView_fraction, 0);
        typedArray.recycle();
        initIt();
    }

    private void initIt() {
        grayCirclePaint = new Paint();
        grayCirclePaint.setStrokeWidth(SizeUtils.dp2px(1));
        grayCirclePaint.setStyle(Paint.Style.STROKE);
        grayCirclePaint.setColor(Color.parseColor("#b8b8b8"));

        blueCirclerPaint = new Paint();
        blueCirclerPaint.setStrokeWidth(SizeUtils.dp2px(2));
        blueCirclerPaint.setStyle(Paint.Style.STROKE);
        blueCirclerPaint.setColor(getResources().getColor(R.color.colorPrimary));

        blueTxtPaint = new Paint();
        blueTxtPaint.setTextSize(SizeUtils.sp2px(35));
        blueTxtPaint.setColor(getResources().getColor(R.color.colorPrimary));

        grayTxtPaint = new Paint();
        grayTxtPaint.setTextSize(SizeUtils.sp2px(15));
        grayTxtPaint.setColor(Color.parseColor("#b8b8b8"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizing is left entirely to the default View measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float realR = Math.min(width, height) / 2.0f;
        float blueTextWidth = blueTxtPaint.measureText(text);
        float blueTxtHeight = blueTxtPaint.getFontSpacing();
        float startXBlue = (width - blueTextWidth) / 2;
        // Adding the font spacing to the height before halving puts the baseline half a line below
        // the vertical centre, so the score sits roughly centred.
        float startYBlue = (height + blueTxtHeight) / 2;

        //绘制分数
        canvas.drawText(text, startXBlue, startYBlue, blueTxtPaint);
        //绘制分
        canvas.drawText("分", startXBlue + blueTextWidth, startYBlue + SizeUtils.dp2px(2), grayTxtPaint);
        //绘制文字“得分”
        float grayTextWidth = grayTxtPaint.measureText("得分");
        float startXGray = (width - grayTextWidth) / 2;
        // The label's baseline is one full line above the score's baseline.
        float startYGray = startYBlue - blueTxtHeight;
        canvas.drawText("得分", startXGray, startYGray, grayTxtPaint);
        //绘制弧形
        float left = startXBlue - SizeUtils.dp2px(50);
        float top = startYGray - SizeUtils.dp2px(50);
        // The arc's box starts 50 dp left of the score's start and is as wide as the score plus
        // 100 dp. Its height uses the same sum, so the box is square and centred horizontally on
        // the score.
        float right = left + blueTextWidth + SizeUtils.dp2px(100);
        float bottom = top + blueTextWidth + SizeUtils.dp2px(100);
        // Start angle 90 is the bottom of the circle, and the sweep runs clockwise by fraction ×
        // 360; for example, a fraction of 0.75 sweeps 270°.
        canvas.drawArc(new RectF(left, top, right, bottom), 90, fraction * 360, false, blueCirclerPaint);
        //绘制圈
        left -= SizeUtils.dp2px(20);
        top -= SizeUtils.dp2px(20);
        // The outer ring's box is 20 dp larger on every side than the arc's box, so its side is
        // the score width plus 140 dp.
        right = left + blueTextWidth + SizeUtils.dp2px(100) + SizeUtils.dp2px(20 * 2);
        bottom = top + blueTextWidth + SizeUtils.dp2px(100) + SizeUtils.dp2px(20 * 2);
        canvas.drawArc(new RectF(left, top, right, bottom), 0, 360, false, grayCirclePaint);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // invalidate schedules an onDraw so the new score appears.
        invalidate();
    }

    public float getFraction() {
        return fraction;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        // A new fraction only changes the arc sweep in the next onDraw, which invalidate requests.
        invalidate();
    }
}
