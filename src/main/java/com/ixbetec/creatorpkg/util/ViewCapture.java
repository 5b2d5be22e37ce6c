/*
 * Renders an already measured view into a new bitmap, for example for sharing.
 */
package com.ixbetec.creatorpkg.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * UI截图分享工具
 */

public class ViewCapture {

    /**
     * 根据不同布局生成分享图片
     *
     * @param view 自定义分享图片的View
     * @return 分享图片的Bitmap
     */
    public static Bitmap captureView(View view) {
        return captureViewWithHeight(view, view.getMeasuredHeight());
    }

    /**
     * 根据不同布局生成指定高度的分享图片
     *
     * @param specHeight 指定高度生成的分享图片
     */
    public static Bitmap captureViewWithHeight(View view, int specHeight) {
        // The view must be measured first, or the width is zero. RGB_565 drops alpha. A height
        // below the measured height crops the bottom, while a larger one leaves unpainted rows.
        Bitmap outBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), specHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(outBitmap);
        view.draw(canvas);
        return outBitmap;
    }
}
