/*
 * Builds and sends WeChat share requests for text, images, web pages and videos, and provides
 * helpers that shrink bitmaps into byte arrays under a size limit. Callers assemble a ShareContent
 * with its builder and pass it to wxShare on the singleton, which dispatches on the share way.
 * Text is sent at once. The other kinds first load a bitmap on a new thread, from a supplied
 * bitmap, a URL or a resource id. They then switch to the UI thread of the stored context to scale
 * a thumbnail, compress it and send the request through WXApi.
 */
package com.ixradex.market.wxapi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.velviro.idea.utils.ConvertUtils;
import com.velviro.idea.utils.LogUtils;
import com.velviro.idea.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WXShareUtils {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    public static final int MAX_SIZE_LARGE_BYTE = 2 * 1024 * 1024;
    /**
     * 32 * 1024 = 32,768 bytes; sharePicture passes this to compressByQuality as the thumbnail
     * limit, the same figure web and video shares reach through bmpToByteArray(..., 32).
     */
    public static final int MAX_SIZE_THUMBNAIL_BYTE = 32 * 1024;
    /**
     * Measured in pixels and applied to both width and height by createScaledBitmap, so non-square
     * sources are stretched rather than cropped.
     */
    public static final int THUMB_SIZE = 120;  //缩略图大小（正方形）

    /**
     * Values returned by ShareContent.getShareWay and matched in wxShare; any other value,
     * including the builder default -1, makes wxShare do nothing.
     */
    public static class ShareWay {
        public static final int WX_SHARE_TEXT = 1;  //分享文字
        public static final int WX_SHARE_PICTURE = 2; //分享图片
        public static final int WX_SHARE_WEB_PAGE = 3; //分享网页
        public static final int WX_SHARE_VIDEO = 4; //分享视频
    }

    /**
     * Aliases for the SDK scene constants; the chosen value is copied straight into each request's
     * scene field.
     */
    public static class ShareScene {
        public static final int WX_FRIEND = SendMessageToWX.Req.WXSceneSession;
        public static final int WX_CIRCLE = SendMessageToWX.Req.WXSceneTimeline;
        public static final int WX_FAVOURITE = SendMessageToWX.Req.WXSceneFavorite;
    }

    /**
     * Must be an Activity: every non-text share casts it to Activity to post work back to the UI
     * thread, and it also supplies the Resources for resource-id images.
     */
    private Context mContext;

    private static WXShareUtils mInstance;

    private WXShareUtils(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance; the context from the first call is kept, and the
     * argument of any later call is ignored.
     */
    public static WXShareUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WXShareUtils(context);
        }
        return mInstance;
    }

    /**
     * Returns JPEG bytes, recycling src afterwards when recycle is true, so callers must not use
     * the bitmap after that. Quality 100 is used if it fits; quality 0 is returned as is if even
     * it reaches the limit; otherwise a binary search over 0 to 100 picks the highest quality that
     * fits.
     */
    public static byte[] compressByQuality(Bitmap src, long maxByteSize, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] bitmapBytes;
        // Trying full quality first keeps images that are already small enough from being
        // degraded.
        if (baos.size() <= maxByteSize) {
            bitmapBytes = baos.toByteArray();

        } else {
            baos.reset();
            src.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            // Even the lowest quality is at or above the limit, so that encoding is returned
            // although it may exceed maxByteSize.
            if (baos.size() >= maxByteSize) {
                bitmapBytes = baos.toByteArray();
            } else {
                // Example with a 32,768-byte limit where qualities up to 62 fit: 50 fits so st=51,
                // 75 is too big so end=74, 62 fits so st=63, then 68, 65 and 63 are too big and
                // end falls to 62; the loop stops with mid 63, and the bytes are re-encoded at 62.
                int st = 0;
                int end = 100;
                int mid = 0;
                // 二分法寻找最适压缩质量
                while (st <= end) {
                    mid = (st + end) / 2;
                    baos.reset();
                    src.compress(Bitmap.CompressFormat.JPEG, mid, baos);
                    int len = baos.size();
                    if (len == maxByteSize) {
                        break;
                    } else if (len > maxByteSize) {
                        end = mid - 1;
                    } else {
                        st = mid + 1;
                    }
                }
                // This is only true when the last step lowered end. The buffer then holds an
                // oversized encoding at mid, so it is re-encoded at end, the highest quality found
                // to fit. Otherwise the buffer already holds the last fitting or exact-size result.
                if (end == mid - 1) {
                    baos.reset();
                    src.compress(Bitmap.CompressFormat.JPEG, end, baos);
                }
                bitmapBytes = baos.toByteArray();
            }
        }
        // The isRecycled check keeps an already recycled bitmap from being recycled a second time.
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return bitmapBytes;
    }

    /**
     * bitmap 压缩成字节流
     *
     * @param bmp         原始图片
     * @param needRecycle 是否回收
     * @param maxkb       压缩到多大
     * @return 成字节流
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int maxkb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int options = 100;
        // Lossless PNG is tried first; if it fits within maxkb KiB, the PNG bytes are returned
        // unchanged.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Otherwise JPEG at quality 100, 90, ... down to 20 is tried; options reaches 10 right
        // after the quality-20 pass and ends the loop, so the result may still exceed the limit.
        // For maxkb 32 the target is 32,768 bytes.
        while (output.toByteArray().length > maxkb * 1024 && options != 10) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        // Recycling comes after all encoding, as the stream already holds the bytes; the caller
        // must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same stepping as bmpToByteArray, quality 100 down to 20 while the output exceeds maxkb KiB,
     * but every pass stays in PNG and the bitmap is never recycled.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxkb) {
        int options = 100;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, output);
        while (output.toByteArray().length > maxkb * 1024 && options != 10) {
            output.reset();
            bm.compress(Bitmap.CompressFormat.PNG, options, output);
            options -= 10;
        }
        return output.toByteArray();
    }


    /**
     * 构造一个用于请求的唯一标识
     *
     * @param type 分享的类型前缀
     * @return 类型前缀加当前时间戳
     */
    public static String buildTransaction(final String type) {
        // For example, "webpage" followed by the digits of currentTimeMillis; a null type yields
        // just the digits. Two calls with the same prefix in the same millisecond return the same
        // string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Only the text path runs to completion on the caller's thread; the picture, web-page and
     * video paths return at once and send later from a worker-then-UI-thread sequence.
     */
    public void wxShare(ShareContent shareContent) {
        switch (shareContent.getShareWay()) {
            case ShareWay.WX_SHARE_TEXT:
                shareText(shareContent);
                break;
            case ShareWay.WX_SHARE_PICTURE:
                sharePicture(shareContent);
                break;
            case ShareWay.WX_SHARE_WEB_PAGE:
                shareWebPage(shareContent);
                break;
            case ShareWay.WX_SHARE_VIDEO:
                shareVideo(shareContent);
                break;
        }
    }

    private void shareText(ShareContent shareContent) {
        String text = shareContent.getContent();

        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text fills both the text object and the message description.
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = shareContent.getShareScene();
        WXApi.get().sendReq(req);
    }

    private void sharePicture(final ShareContent shareContent) {

        try {
            // Loading runs off the calling thread because it may open a network stream, which
            // Android forbids on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each share keeps its own bitmap, so shares started close together don't mix.
                    Bitmap loaded = null;
                    // Source precedence for pictures: a bitmap set on the builder, then the
                    // resource id when pictureUrl is empty, otherwise the URL download.
                    if (null != shareContent.bitmap) {
                        loaded = shareContent.bitmap;
                    } else {
                        if (TextUtils.isEmpty(shareContent.getPictureUrl())) {
                            loaded = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
                        }
                        //获取网络图片
                        else {
                            // Any failure in URL parsing, connecting or decoding leaves loaded
                            // null, which the UI step turns into a toast.
                            try {
                                URL url = new URL(shareContent.getPictureUrl());
                                //URL.openStream()方法是openConnection（）方法的封装并仅返回一个InputStream对象
                                try (InputStream is = url.openStream()) {
                                    loaded = BitmapFactory.decodeStream(is);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Copied into a final local so the UI-thread Runnable can capture it.
                    final Bitmap bitmap = loaded;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // As for a web page, a picture that could not be loaded stops the share
                            // after the toast.
                            if (null == bitmap) {
                                ToastUtils.showToast("图片不能为空");
                                return;
                            }
                            WXImageObject imgObj = new WXImageObject(bitmap);

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            // The 120x120 copy is searched down to at most 32,768 bytes of JPEG,
                            // and compressByQuality recycles that copy itself.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            LogUtils.e("-->" + ConvertUtils.byte2FitMemorySize(thumbBmp.getRowBytes()));
                            msg.thumbData = WXShareUtils.compressByQuality(thumbBmp, WXShareUtils.MAX_SIZE_THUMBNAIL_BYTE, true);

                            // Logs the final thumbnail size in bytes, after the earlier line
                            // logged the scaled copy's row byte count.
                            LogUtils.e("-->" + msg.thumbData.length);

                            // This also recycles a bitmap supplied through the builder, so the
                            // same ShareContent bitmap cannot be shared twice.
                            bitmap.recycle();

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Each kind uses its own transaction prefix: textshare,
                            // imgshareappdata, webpage or video.
                            req.transaction = buildTransaction("imgshareappdata");
                            req.message = msg;
                            req.scene = shareContent.getShareScene();
                            WXApi.get().sendReq(req);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike sharePicture, this ignores any bitmap set on the builder: the thumbnail comes from
     * pictureUrl when it is non-empty, otherwise from pictureResource.
     */
    private void shareWebPage(final ShareContent shareContent) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap loaded = null;

                    //获取网络图片
                    if (!TextUtils.isEmpty(shareContent.getPictureUrl())) {
                        try {
                            URL url = new URL(shareContent.getPictureUrl());
                            //URL.openStream()方法是openConnection（）方法的封装并仅返回一个InputStream对象
                            try (InputStream is = url.openStream()) {
                                loaded = BitmapFactory.decodeStream(is);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loaded = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
                    }

                    final Bitmap bitmap = loaded;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            // url becomes the link target, while title and content become the
                            // message title and description.
                            webpage.webpageUrl = shareContent.getUrl();

                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = shareContent.getTitle();
                            msg.description = shareContent.getContent();

                            Bitmap thumbBmp = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            if (null == thumbBmp) {
                                ToastUtils.showToast("图片不能为空");
                                return;
                            }

                            // bmpToByteArray targets 32 KiB and recycles the scaled copy; the
                            // loaded bitmap is recycled on the next step.
                            msg.thumbData = WXShareUtils.bmpToByteArray(thumbBmp, true, 32);

                            bitmap.recycle();

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("webpage");
                            req.message = msg;
                            req.scene = shareContent.getShareScene();
                            WXApi.get().sendReq(req);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the thumbnail source as shareWebPage does, from the resource id when pictureUrl is
     * empty and otherwise from the URL, and likewise ignores the builder bitmap.
     */
    private void shareVideo(final ShareContent shareContent) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap loaded = null;
                    if (TextUtils.isEmpty(shareContent.getPictureUrl())) {
                        loaded = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
                    }
                    //获取网络图片
                    else {
                        try {
                            URL url = new URL(shareContent.getPictureUrl());
                            //URL.openStream()方法是openConnection（）方法的封装并仅返回一个InputStream对象
                            try (InputStream is = url.openStream()) {
                                loaded = BitmapFactory.decodeStream(is);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final Bitmap bitmap = loaded;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            WXVideoObject video = new WXVideoObject();
                            // url becomes the video link, while title and content fill the message
                            // title and description.
                            video.videoUrl = shareContent.getUrl();

                            WXMediaMessage msg = new WXMediaMessage(video);
                            msg.title = shareContent.getTitle();
                            msg.description = shareContent.getContent();

                            Bitmap thumbBmp = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            // Here a missing picture only shows the toast; the request is still
                            // built and sent, without thumbData.
                            if (null == thumbBmp) {
                                ToastUtils.showToast("图片不能为空");
                            } else {
                                msg.thumbData = WXShareUtils.bmpToByteArray(thumbBmp, true, 32);

                                bitmap.recycle();
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("video");
                            req.message = msg;
                            req.scene = shareContent.getShareScene();
                            WXApi.get().sendReq(req);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one share request's fields, read by wxShare and the share methods; sharePicture
     * reads the bitmap field directly, and setBitmap may replace it before sharing.
     */
    public static class ShareContent {
        private String title;
        private String content;
        private String url;
        private String pictureUrl;
        private int pictureResource;
        private int shareWay;
        private int shareScene;
        /**
         * When set, sharePicture uses it in place of any URL or resource and recycles it after
         * sending.
         */
        private Bitmap bitmap;

        public ShareContent(ContentBuilder contentBuilder) {
            this.title = contentBuilder.title;
            this.content = contentBuilder.content;
            this.url = contentBuilder.url;
            this.pictureUrl = contentBuilder.pictureUrl;
            this.pictureResource = contentBuilder.pictureResource;
            this.shareWay = contentBuilder.shareWay;
            this.shareScene = contentBuilder.shareScene;
            this.bitmap = contentBuilder.bitmap;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public int getPictureResource() {
            return pictureResource;
        }

        public int getShareWay() {
            return shareWay;
        }

        public int getShareScene() {
            return shareScene;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Fluent builder: each setter stores its value and returns this, and build copies every
         * field into a new ShareContent. Unset fields keep their defaults: empty strings, -1 for
         * pictureResource, shareWay and shareScene, and a null bitmap. shareWay must therefore be
         * set for wxShare to do anything.
         */
        public static class ContentBuilder {
            private String title = "";
            private String content = "";
            private String url = "";
            /**
             * An empty pictureUrl is what sends picture, web-page and video shares to
             * pictureResource instead of a download.
             */
            private String pictureUrl = "";
            private int pictureResource = -1;
            private int shareWay = -1;
            /**
             * When not set, -1 is copied unchanged into the request's scene.
             */
            private int shareScene = -1;

            private Bitmap bitmap = null;

            public ContentBuilder shareWay(int shareWay) {
                this.shareWay = shareWay;
                return this;
            }

            public ContentBuilder content(String content) {
                this.content = content;
                return this;
            }

            public ContentBuilder title(String title) {
                this.title = title;
                return this;
            }

            public ContentBuilder url(String url) {
                this.url = url;
                return this;
            }

            public ContentBuilder pictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
                return this;
            }

            public ContentBuilder pictureResource(int pictureResource) {
                this.pictureResource = pictureResource;
                return this;
            }

            public ContentBuilder shareScene(int shareScene) {
                this.shareScene = shareScene;
                return this;
            }

            public ContentBuilder bitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
                return this;
            }

            public ShareContent build() {
                return new ShareContent(this);
            }
        }
    }

}
