/*
 * Stand-in for cn.woblog.android.downloader (not served by any registry): only the members this
 * app calls.
 */
package cn.woblog.android.downloader.callback;

import cn.woblog.android.downloader.domain.DownloadInfo;

import java.util.List;

/**
 * The download tasks of this process; get it from DownloadService.getDownloadManager.
 */
public interface DownloadManager {

    /** Adds the task and starts it (or queues it while others are running). */
    void download(DownloadInfo downloadInfo);

    /** Stops a running or queued task; its partial file is kept for resume. */
    void pause(DownloadInfo downloadInfo);

    /** Starts a paused, failed or new task again from the bytes already in its file. */
    void resume(DownloadInfo downloadInfo);

    /** Stops the task and forgets it; a finished file is kept, an unfinished one deleted. */
    void remove(DownloadInfo downloadInfo);

    /** The task whose URL has this hashCode(), or null. */
    DownloadInfo getDownloadById(int id);

    /** The tasks preparing, downloading or waiting. */
    List<DownloadInfo> findAllDownloading();
}
