/*
 * Stand-in for cn.woblog.android.downloader (not served by any registry): only the members this
 * app calls, plus what DownloadService needs to update a task.
 */
package cn.woblog.android.downloader.domain;

import cn.woblog.android.downloader.callback.AbsDownloadListener;

/**
 * One download task: a URL, the file it is written to, its status, and bytes done of the total.
 * The id is the URL's hashCode(), which is how the app looks tasks up.
 */
public class DownloadInfo {

    /** No task running: new, or removed from the manager (label "下载", a click resumes). */
    public static final int STATUS_NONE = 0;
    /** Started, connecting to the server. */
    public static final int STATUS_PREPARE_DOWNLOAD = 1;
    /** Bytes are arriving; progress and size are set. */
    public static final int STATUS_DOWNLOADING = 2;
    /** Queued behind other downloads. */
    public static final int STATUS_WAIT = 3;
    /** Paused by the user; the partial file is kept. */
    public static final int STATUS_PAUSED = 4;
    /** The whole file is at the path. */
    public static final int STATUS_COMPLETED = 5;
    /** Failed; resume tries again from the bytes already written. */
    public static final int STATUS_ERROR = 6;
    /** Removed from the manager. */
    public static final int STATUS_REMOVED = 7;

    private final int mId;
    private final String mUri;
    private final String mPath;
    private volatile int mStatus = STATUS_NONE;
    private volatile long mProgress;
    private volatile long mSize;
    private volatile AbsDownloadListener mDownloadListener;

    private DownloadInfo(String uri, String path) {
        mUri = uri;
        mPath = path;
        mId = uri.hashCode();
    }

    public int getId() {
        return mId;
    }

    public String getUri() {
        return mUri;
    }

    public String getPath() {
        return mPath;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /** Bytes written so far. */
    public long getProgress() {
        return mProgress;
    }

    public void setProgress(long progress) {
        mProgress = progress;
    }

    /** Length of the whole file, 0 until the server has told it. */
    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public AbsDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    /** Replaces the listener; the next change is told to this one only. */
    public void setDownloadListener(AbsDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public static class Builder {
        private String mUrl;
        private String mPath;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /** The file the download is written to. */
        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public DownloadInfo build() {
            if (mUrl == null || mPath == null) {
                throw new IllegalStateException("url and path are required");
            }
            return new DownloadInfo(mUrl, mPath);
        }
    }
}
