/*
 * Stand-in for com.luck.picture.lib (not served by any registry): only the members this app calls.
 * Instead of the library's own gallery it opens Android's image picker.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * create(activity).openGallery(...)...forResult(requestCode) starts the system picker for
 * images (several at once when more than one may be picked); in onActivityResult,
 * obtainMultipleResult(data) gives the whole selection: the pictures passed to selectionMedia
 * followed by the new ones, at most maxSelectNum. The settings of the library's own gallery
 * screen (span count, preview, camera, zoom, compression, glide size, crop bar) have no
 * counterpart in the system picker and are accepted without effect.
 */
public class PictureSelector {

    private static final String TAG = "PictureSelector";

    // What the last forResult asked for, read back by obtainMultipleResult.
    private static Context sContext;
    private static List<LocalMedia> sSelected = new ArrayList<>();
    private static int sMaxSelectNum = 1;

    private final Activity mActivity;
    private int mMaxSelectNum = 9;
    private int mSelectionMode;
    private List<LocalMedia> mSelection = new ArrayList<>();

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofImage(), the only kind this stand-in picks. */
    public PictureSelector openGallery(int mimeType) {
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    /** PictureConfig.SINGLE for one picture; any other value allows up to maxSelectNum. */
    public PictureSelector selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    /** The pictures already chosen; the new picks are added after them. */
    public PictureSelector selectionMedia(List<LocalMedia> selection) {
        mSelection = selection == null ? new ArrayList<LocalMedia>() : selection;
        return this;
    }

    // Settings of the library's own gallery screen; the system picker has none of them.

    public PictureSelector minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelector imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelector previewImage(boolean previewImage) {
        return this;
    }

    public PictureSelector isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelector isZoomAnim(boolean isZoomAnim) {
        return this;
    }

    public PictureSelector compress(boolean compress) {
        return this;
    }

    public PictureSelector synOrAsy(boolean synOrAsy) {
        return this;
    }

    public PictureSelector glideOverride(int width, int height) {
        return this;
    }

    public PictureSelector hideBottomControls(boolean hideBottomControls) {
        return this;
    }

    public PictureSelector minimumCompressSize(int size) {
        return this;
    }

    /** Opens the system image picker; the result comes to the activity's onActivityResult. */
    public void forResult(int requestCode) {
        boolean multiple = mSelectionMode != PictureConfig.SINGLE && mMaxSelectNum > 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        sContext = mActivity.getApplicationContext();
        sSelected = multiple ? new ArrayList<>(mSelection) : new ArrayList<LocalMedia>();
        sMaxSelectNum = multiple ? mMaxSelectNum : 1;
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The selection from the picker's result: file: Uris give their path, other Uris are copied
     * to a file in the cache dir. A picture that cannot be read is left out.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>(sSelected);
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        for (int i = 0; i < uris.size() && result.size() < sMaxSelectNum; i++) {
            Uri uri = uris.get(i);
            if (uri == null) {
                continue;
            }
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                result.add(new LocalMedia(uri.getPath()));
            } else {
                try {
                    result.add(new LocalMedia(copyToCache(uri, i)));
                } catch (IOException | SecurityException e) {
                    Log.w(TAG, "cannot read " + uri, e);
                }
            }
        }
        return result;
    }

    private static String copyToCache(Uri uri, int index) throws IOException {
        ContentResolver resolver = sContext.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(sContext.getCacheDir(),
                "picture_" + System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file.getAbsolutePath();
    }
}
