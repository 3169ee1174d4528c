/*
 * Android Handler bound to a given Looper that forwards every message to a ProgressHandler, so
 * progress is handled on that Looper's thread rather than on the sender's.
 */
package com.ixradex.market.other.net.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把消息交回给 ProgressHandler 处理，运行在给定 Looper 的线程上
 */
public class ResponseHandler extends Handler {

    private ProgressHandler mProgressHandler;

    public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
        super(looper);
        mProgressHandler = progressHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        mProgressHandler.handleMessage(msg);
    }
}
