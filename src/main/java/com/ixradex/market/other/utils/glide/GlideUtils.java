/*
 * Static helpers that load an image URL or drawable resource into an ImageView with Glide, one
 * method per display style, and share no state. Each method builds a RequestOptions (crop
 * transforms, disk cache mode, animation, priority) and passes it to
 * Glide.with(context).load(...).apply(options).into(view), which loads asynchronously and replaces
 * any earlier request on that view.
 */
package com.ixradex.market.other.utils.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.ixradex.market.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide图片加载工具类
 */
public class GlideUtils {

    /**
     * 加载带圆角的图片
     *
     * @param context     上下文
     * @param target_url  链接地址
     * @param target_view ImageView控件
     */
    public static void loadCornersImage(@NonNull Context context, @NonNull String target_url, ImageView target_view) {
        // transforms() applies its transformations in order, so the image is center-cropped to the
        // view's shape before CornersTransform runs; ALL caches both the source data and the
        // transformed result on disk.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new CornersTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .priority(Priority.NORMAL);
        // Glide.with(context) ties the request to that context's lifecycle, so it is cancelled
        // when an Activity or Fragment context is destroyed.
        Glide.with(context)
                .load(target_url)
                .apply(options)
                .into(target_view);
    }

    /**
     * 加载带圆角的图片
     *
     * @param context     上下文
     * @param width       宽度
     * @param height      高度
     * @param target_url  链接地址
     * @param target_view ImageView控件
     */
    public static void loadCornersImage(@NonNull Context context, int width, int height, @NonNull String target_url, ImageView target_view) {
        // override() sets the decode size in pixels instead of the view's measured size, so the
        // crop and CornersTransform act on a width by height bitmap.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .transforms(new CenterCrop(), new CornersTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .priority(Priority.NORMAL);
        // Same load chain as the URL overload; only the options differ.
        Glide.with(context)
                .load(target_url)
                .apply(options)
                .into(target_view);
    }

    /**
     * 加载圆形的图片
     *
     * @param context     上下文
     * @param target_url  链接地址
     * @param target_view ImageView控件
     */
    public static void loadCircleImage(@NonNull Context context, @NonNull String target_url, ImageView target_view) {
        // CircleCrop follows CenterCrop; unlike the other loaders this one sets an error drawable,
        // shown when the URL fails, and keeps Glide's default cross-fade because dontAnimate is
        // not called.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.mipmap.ic_default_faceimg)
                .priority(Priority.NORMAL);
        // The error drawable also passes through the options, so a failed load still shows a
        // default face image in the view.
        Glide.with(context)
                .load(target_url)
                .apply(options)
                .into(target_view);
    }

    /**
     * 加载圆形带圆环的图片
     */
    public static void loadCircleBorderImage(@NonNull Context context, @NonNull String target_url, ImageView target_view) {
        // CircleTransform is built from the context passed in, unlike the no-argument transforms
        // above; AUTOMATIC lets Glide choose what to cache for each source.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new CircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.NORMAL);
        // Animation is left at Glide's default here as well.
        Glide.with(context)
                .load(target_url)
                .apply(options)
                .into(target_view);
    }

    /**
     * 加载图片
     *
     * @param context     上下文
     * @param target_url  链接地址
     * @param target_view ImageView控件
     */
    public static void loadImage(@NonNull Context context, @NonNull String target_url, ImageView target_view) {
        // centerCrop() is a single transformation, so no rounding is applied; dontAnimate makes
        // the image appear at once.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
                .dontAnimate()
                .priority(Priority.NORMAL);
        // The URL is handed to Glide as given; the @NonNull annotation only documents that callers
        // should not pass null.
        Glide.with(context)
                .load(target_url)
                .apply(options)
                .into(target_view);
    }

    /**
     * Resource-id overload of loadImage; it sets no disk cache mode, so Glide's default strategy
     * applies.
     */
    public static void loadImage(@NonNull Context context, @NonNull int resId, ImageView target_view) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .priority(Priority.NORMAL);
        Glide.with(context)
                .load(resId)
                .apply(options)
                .into(target_view);
    }

    /**
     * 加载带圆角的图片
     *
     * @param context     上下文
     * @param resId       图片资源
     * @param target_view ImageView控件
     */
    public static void loadCornersImage(@NonNull Context context, @NonNull int resId, ImageView target_view) {
        // Same options as the URL variant of loadCornersImage, applied to a local drawable.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new CornersTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .priority(Priority.NORMAL);
        // load(int) resolves resId as an Android resource in the given context.
        Glide.with(context)
                .load(resId)
                .apply(options)
                .into(target_view);
    }

}
