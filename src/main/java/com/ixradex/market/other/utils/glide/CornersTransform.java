/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners, leaving the
 * corner areas transparent. The radius comes from the system display density and is part of
 * equals, hashCode and the disk cache key, so transforms with different radii cache separately.
 */
package com.ixradex.market.other.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide 圆角变换：把图片四角裁成半径 5dp 的圆角。
 */
public class CornersTransform extends BitmapTransformation {

    private static final String ID = "com.ixradex.market.other.utils.glide.CornersTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final float mRadius;

    public CornersTransform() {
        // Resources.getSystem() needs no Context; at density 2 the radius is 10px, measured in
        // source bitmap pixels, so a bitmap later scaled down shows smaller corners.
        mRadius = Resources.getSystem().getDisplayMetrics().density * 5;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Keeps the source dimensions; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The clamp shader paints the source at its origin, so a rounded rect covering the whole
        // bitmap copies it with only the corners cut away.
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornersTransform && ((CornersTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(mRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius text joins the class id in the disk cache key so cached results differ per
        // density.
        messageDigest.update(String.valueOf(mRadius).getBytes(CHARSET));
    }
}
