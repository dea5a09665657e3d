/*
 * Floating ball view: onDraw fills a circle centred in the view with the background paint, then
 * draws the optional text centred on it. The text paint's size is grown until the text nearly
 * fills the width. setText and setBgColor change that state and call invalidate to redraw.
 */
package com.teltatra.sdk.allin.comp.tools_mock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.teltatra.sdk.allin.comp.tools_mock.common.Constants;

/**
 * 带文字的悬浮球
 */
public class FloatBallView extends View {
    private Paint mPaint;
    private String mText;
    private Paint mTextPaint;

    public FloatBallView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Constants.COLOR_BUTTON_BG);
        // 229 of 255 keeps the ball slightly see-through. setBgColor replaces this alpha with the
        // one inside the given color, because Paint.setColor sets all four channels.
        mPaint.setAlpha(229);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true); // 设置为抗锯齿画笔

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius takes the smaller of the int halves of width and height, so a 101 by 80 view
        // gets radius 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth() / 2, getHeight() / 2), mPaint);
        drawTextWithCenterPoint(canvas, getWidth() / 2, getHeight() / 2, mText, mTextPaint);
    }

    private void drawTextWithCenterPoint(Canvas canvas, int centerX, int centerY, String text, Paint textPaint) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int offsetX = 40;
        // 根据期望的宽度比例自动调整字体大小
        int expectWidth = getWidth() - offsetX;
        // The size only grows and is stored on the shared paint, so each later draw starts from
        // the last size and never shrinks it. For a width of 120 the text grows until it measures
        // at least 80 pixels. With a width of 40 or less the loop does not run.
        while (textPaint.measureText(text) < expectWidth) {
            textPaint.setTextSize(textPaint.getTextSize() + 1);
        }

        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline is placed so the middle of the font's top-to-bottom box falls on centerY.
        canvas.drawText(text, centerX - textWidth / 2, centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom, textPaint);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setBgColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
}
