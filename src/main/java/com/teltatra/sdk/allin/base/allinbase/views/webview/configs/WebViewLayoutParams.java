/*
 * Holds a page's size and margins as pixel values and as percentages of the screen. The pixel
 * fields start at -1, meaning unset; the percentages start at 0. The percentage setters return
 * this, so calls can be chained. toString renders every field as a JSON-like string for logs.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.configs;

/**
 * Size and position of a web page in its container. Pixel values below 0 are unset, so the
 * percentages (0..100 of the current screen width or height) apply; all 0 means full screen.
 */
public class WebViewLayoutParams {
    /**
     * -1 marks the pixel value as unset; readers then fall back to the matching percentage.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private int mMarginLeft = -1;
    private int mMarginTop = -1;
    /**
     * Percentages default to 0 and are meant as 0..100 of the screen's width or height.
     */
    private float mWidthPercent;
    private float mHeightPercent;
    private float mMarginLeftPercent;
    private float mMarginTopPercent;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public float getWidthPercent() {
        return mWidthPercent;
    }

    /**
     * Returns this so the four percentage setters can be chained in one expression.
     */
    public WebViewLayoutParams setWidthPercent(float widthPercent) {
        mWidthPercent = widthPercent;
        return this;
    }

    public float getHeightPercent() {
        return mHeightPercent;
    }

    public WebViewLayoutParams setHeightPercent(float heightPercent) {
        mHeightPercent = heightPercent;
        return this;
    }

    public float getMarginLeftPercent() {
        return mMarginLeftPercent;
    }

    public WebViewLayoutParams setMarginLeftPercent(float marginLeftPercent) {
        mMarginLeftPercent = marginLeftPercent;
        return this;
    }

    public float getMarginTopPercent() {
        return mMarginTopPercent;
    }

    public WebViewLayoutParams setMarginTopPercent(float marginTopPercent) {
        mMarginTopPercent = marginTopPercent;
        return this;
    }

    @Override
    public String toString() {
        // Floats print with Java's default formatting, e.g. 50 as 50.0.
        return "{\"mWidth\":" + mWidth + ", \"mHeight\":" + mHeight +
                ", \"mMarginLeft\":" + mMarginLeft + ", \"mMarginTop\":" + mMarginTop +
                ", \"mWidthPercent\":" + mWidthPercent + ", \"mHeightPercent\":" + mHeightPercent +
                ", \"mMarginLeftPercent\":" + mMarginLeftPercent + ", \"mMarginTopPercent\":" + mMarginTopPercent + '}';
    }
}
