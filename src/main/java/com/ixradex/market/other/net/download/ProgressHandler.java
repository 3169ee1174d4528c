package com.ixradex.market.other.net.download;

import android.os.Message;

/**
 * 进度处理：读取线程用 sendMessage 发出进度，handleMessage 在 Handler 所在线程收到后回调 onProgress
 */
public abstract class ProgressHandler implements ProgressListener {

    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message msg);
}
