/*
 * Delivers download progress on the main thread. The constructor binds mHandler to the main
 * looper, sendMessage queues each ProgressBean under the DOWNLOAD_PROGRESS code, and handleMessage
 * unpacks it into an onProgress call with the bytes read, the content length and the done flag.
 */
package com.ixradex.market.other.net.download;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler {

    protected ResponseHandler mHandler;
    private static final int DOWNLOAD_PROGRESS = 1;

    public DownloadProgressHandler() {
        mHandler = new ResponseHandler(this, Looper.getMainLooper());
    }

    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Messages carrying any other code are ignored.
        switch (msg.what) {
            case DOWNLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) msg.obj;
                onProgress(progressBean.getBytesRead(), progressBean.getContentLength(),
                        progressBean.isDone());
                break;
        }
    }
}
