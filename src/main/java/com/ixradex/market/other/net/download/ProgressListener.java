/*
 * Receives a progress count, the total it runs toward, and whether the work is done.
 */
package com.ixradex.market.other.net.download;

public interface ProgressListener {

    void onProgress(long progress, long total, boolean done);
}
