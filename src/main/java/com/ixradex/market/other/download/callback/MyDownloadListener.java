/*
 * Collapses every download callback into one onRefresh call, so subclasses redraw from the
 * download's current state instead of handling each event; the progress values and exceptions
 * passed in are dropped.
 */
package com.ixradex.market.other.download.callback;

import java.lang.ref.SoftReference;

import cn.woblog.android.downloader.callback.AbsDownloadListener;

/**
 * 下载监听：下载状态的每次变化都调用 onRefresh()，由调用方按 DownloadInfo 当前状态刷新界面。
 * userTag（如列表的 ViewHolder）以软引用保存，可通过 getUserTag() 取回。
 */
public abstract class MyDownloadListener extends AbsDownloadListener {

    public MyDownloadListener(SoftReference<Object> userTag) {
        super(userTag);
    }

    /**
     * 下载状态或进度变化
     */
    public abstract void onRefresh();

    @Override
    public void onStart() {
        onRefresh();
    }

    @Override
    public void onWaited() {
        onRefresh();
    }

    @Override
    public void onDownloading(long progress, long size) {
        onRefresh();
    }

    @Override
    public void onPaused() {
        onRefresh();
    }

    @Override
    public void onDownloadSuccess() {
        onRefresh();
    }

    @Override
    public void onDownloadFailed(Exception e) {
        // The exception is not passed on; a subclass that needs it must override this method.
        onRefresh();
    }

    @Override
    public void onRemoved() {
        onRefresh();
    }
}
