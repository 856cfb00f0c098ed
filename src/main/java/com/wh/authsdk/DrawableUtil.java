/*
 * Builds a solid rounded-rectangle background with an optional outline for the SDK's views.
 */
package com.wh.authsdk;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {
    // 创建带描边的圆角背景
    public static GradientDrawable createStrokeDrawable(int color, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // A stroke width of 0 draws no outline.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
