/*
 * Holds one progress reading: bytes read so far, total content length, and whether reading
 * finished; it exposes getters only.
 */
package com.ixradex.market.other.net.download;

/**
 * 一次进度：已读字节数、总长度、是否读完
 */
public class ProgressBean {

    private long bytesRead;
    private long contentLength;
    private boolean done;

    public long getBytesRead() {
        return bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
