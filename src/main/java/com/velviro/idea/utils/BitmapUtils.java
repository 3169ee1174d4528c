/*
 * Renders a View into a new ARGB_8888 bitmap and reports how many bytes a bitmap's pixels take.
 */
package com.velviro.idea.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {

    /**
     * 把 View 画成一张 width x height 的 Bitmap（View 需已完成布局）
     */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so a 100 x 50 bitmap holds 20000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Bitmap 像素所占字节数
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
