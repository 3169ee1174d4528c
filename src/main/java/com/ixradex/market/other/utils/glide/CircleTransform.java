/*
 * Glide transformation that crops the largest centered square from a bitmap, paints it as a
 * circle, and strokes a ring along its edge. The output size follows the source's shorter side,
 * not outWidth and outHeight. equals, hashCode and the disk cache key all include border width and
 * color, so Glide caches results for different densities or colors separately.
 */
package com.ixradex.market.other.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.ixradex.market.R;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide 圆形带圆环变换：取图片中间的正方形裁成圆形，外圈画一道 2dp 的白色圆环。
 */
public class CircleTransform extends BitmapTransformation {

    private static final String ID = "com.ixradex.market.other.utils.glide.CircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float mBorderWidth;
    private final int mBorderColor;

    public CircleTransform(Context context) {
        // 2dp converted to pixels: on a density-3 screen the ring is 6px wide.
        mBorderWidth = context.getResources().getDisplayMetrics().density * 2;
        mBorderColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For a 300×200 source, size is 200, x is 50 and y is 0, so 50px are cut from each side.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        // Taken from Glide's pool to reuse memory; ARGB_8888 with alpha keeps the area outside the
        // circle transparent.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The translation maps source pixel (x, y) to result (0, 0), moving the centered square
        // into place; it is skipped when the source is already square.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // 圆环
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(mBorderColor);
        borderPaint.setStrokeWidth(mBorderWidth);
        // The stroke is centered on its path, so the radius shrinks by half the width to keep the
        // whole ring inside the bitmap; size 200 with a 6px ring gives radius 97.
        canvas.drawCircle(r, r, r - mBorderWidth / 2, borderPaint);
        // Detaches the canvas before the bitmap is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform
                && ((CircleTransform) o).mBorderWidth == mBorderWidth
                && ((CircleTransform) o).mBorderColor == mBorderColor;
    }

    @Override
    public int hashCode() {
        // Built from the same values equals compares, so equal transforms hash equally.
        return ID.hashCode() + 31 * Float.floatToIntBits(mBorderWidth) + mBorderColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Appending width and color keeps disk cache entries for different rings apart.
        messageDigest.update((mBorderWidth + "," + mBorderColor).getBytes(CHARSET));
    }
}
