/*
 * Stand-in for cn.woblog.android.downloader (not served by any registry): only the members this
 * app calls.
 */
package cn.woblog.android.downloader.callback;

import java.lang.ref.SoftReference;

/**
 * Hears the changes of one DownloadInfo, always on the main thread. The user tag is whatever the
 * caller wants back in the callbacks (e.g. a view holder), held softly.
 */
public abstract class AbsDownloadListener {

    private final SoftReference<Object> mUserTag;

    public AbsDownloadListener() {
        this(null);
    }

    public AbsDownloadListener(SoftReference<Object> userTag) {
        mUserTag = userTag;
    }

    public SoftReference<Object> getUserTag() {
        return mUserTag;
    }

    /** The task has started and is connecting. */
    public abstract void onStart();

    /** The task is queued behind other downloads. */
    public abstract void onWaited();

    /** Bytes have arrived: progress of size bytes done (size 0 while unknown). */
    public abstract void onDownloading(long progress, long size);

    public abstract void onPaused();

    public abstract void onDownloadSuccess();

    public abstract void onDownloadFailed(Exception e);

    public abstract void onRemoved();
}
