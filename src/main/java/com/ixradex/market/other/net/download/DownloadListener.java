/*
 * Callbacks for one download: the response body, integer progress, completion, and failure with a
 * message.
 */
package com.ixradex.market.other.net.download;

import okhttp3.ResponseBody;

/**
 * <p>描述：下载监听器</p>
 */
public interface DownloadListener {
    void onSuccess(ResponseBody responseBody);
    void onProgress(int progress);
    void onComplete();
    void onFail(String message);
}
