/*
 * Stand-in for cn.woblog.android.downloader (not served by any registry): only the members this
 * app calls. Downloads run on plain background threads of this process, not in a Service, and
 * the task list lives in memory only.
 */
package cn.woblog.android.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.woblog.android.downloader.callback.AbsDownloadListener;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadService {

    private static DownloadManager sDownloadManager;

    /** The one DownloadManager of the process. */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        // The context argument is ignored in this stub, which only creates an in-memory manager,
        // unlike the library, which passes the context on when it builds its manager.
        if (sDownloadManager == null) {
            sDownloadManager = new Manager();
        }
        return sDownloadManager;
    }

    /**
     * At most MAX_RUNNING tasks download at once, the others wait in a queue. Every status change
     * happens under the manager's lock and is then told to the task's listener on the main thread.
     */
    private static class Manager implements DownloadManager {

        private static final int MAX_RUNNING = 2;
        private static final long NOTIFY_INTERVAL_MS = 200;

        private final Map<Integer, DownloadInfo> mInfos = new LinkedHashMap<>();
        private final Map<Integer, Task> mTasks = new HashMap<>();
        private final LinkedList<Task> mQueue = new LinkedList<>();
        private int mRunning;

        @Override
        public synchronized void download(DownloadInfo downloadInfo) {
            mInfos.put(downloadInfo.getId(), downloadInfo);
            // A new task starts from nothing, not from an old file at the same path.
            start(downloadInfo, true);
        }

        @Override
        public synchronized void pause(DownloadInfo downloadInfo) {
            Task task = mTasks.get(downloadInfo.getId());
            if (task == null) {
                return;
            }
            cancel(task);
            change(downloadInfo, DownloadInfo.STATUS_PAUSED, null);
        }

        @Override
        public synchronized void resume(DownloadInfo downloadInfo) {
            if (mTasks.containsKey(downloadInfo.getId())) {
                return;
            }
            mInfos.put(downloadInfo.getId(), downloadInfo);
            start(downloadInfo, false);
        }

        @Override
        public synchronized void remove(DownloadInfo downloadInfo) {
            Task task = mTasks.get(downloadInfo.getId());
            if (task != null) {
                cancel(task);
            }
            mInfos.remove(downloadInfo.getId());
            if (downloadInfo.getStatus() != DownloadInfo.STATUS_COMPLETED) {
                new File(downloadInfo.getPath()).delete();
            }
            change(downloadInfo, DownloadInfo.STATUS_REMOVED, null);
        }

        @Override
        public synchronized DownloadInfo getDownloadById(int id) {
            return mInfos.get(id);
        }

        @Override
        public synchronized List<DownloadInfo> findAllDownloading() {
            List<DownloadInfo> list = new ArrayList<>();
            for (DownloadInfo info : mInfos.values()) {
                int status = info.getStatus();
                if (status == DownloadInfo.STATUS_PREPARE_DOWNLOAD
                        || status == DownloadInfo.STATUS_DOWNLOADING
                        || status == DownloadInfo.STATUS_WAIT) {
                    list.add(info);
                }
            }
            return list;
        }

        private void start(DownloadInfo info, boolean fromStart) {
            Task old = mTasks.get(info.getId());
            if (old != null) {
                cancel(old);
            }
            Task task = new Task(info, fromStart);
            mTasks.put(info.getId(), task);
            if (mRunning < MAX_RUNNING) {
                run(task);
            } else {
                mQueue.add(task);
                change(info, DownloadInfo.STATUS_WAIT, null);
            }
        }

        private void run(Task task) {
            mRunning++;
            change(task.mInfo, DownloadInfo.STATUS_PREPARE_DOWNLOAD, null);
            Thread thread = new Thread(task, "downloader-" + task.mInfo.getId());
            thread.setDaemon(true);
            thread.start();
        }

        private void cancel(Task task) {
            // After this returns the task's thread writes nothing more to the file.
            synchronized (task) {
                task.mCancelled = true;
            }
            mQueue.remove(task);
            if (mTasks.get(task.mInfo.getId()) == task) {
                mTasks.remove(task.mInfo.getId());
            }
        }

        /** Called by a task's thread when it stops, for whatever reason. */
        private synchronized void finished(Task task) {
            mRunning--;
            if (mTasks.get(task.mInfo.getId()) == task) {
                mTasks.remove(task.mInfo.getId());
            }
            if (!mQueue.isEmpty()) {
                run(mQueue.poll());
            }
        }

        /** Sets the status unless the task was cancelled, and tells the listener. */
        private synchronized void report(Task task, int status, Exception e) {
            if (!task.mCancelled) {
                change(task.mInfo, status, e);
            }
        }

        private void change(final DownloadInfo info, final int status, final Exception e) {
            info.setStatus(status);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The listener set last hears it, even if it was replaced after the change.
                    AbsDownloadListener listener = info.getDownloadListener();
                    if (listener == null) {
                        return;
                    }
                    switch (status) {
                        case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                            listener.onStart();
                            break;
                        case DownloadInfo.STATUS_DOWNLOADING:
                            listener.onDownloading(info.getProgress(), info.getSize());
                            break;
                        case DownloadInfo.STATUS_WAIT:
                            listener.onWaited();
                            break;
                        case DownloadInfo.STATUS_PAUSED:
                            listener.onPaused();
                            break;
                        case DownloadInfo.STATUS_COMPLETED:
                            listener.onDownloadSuccess();
                            break;
                        case DownloadInfo.STATUS_ERROR:
                            listener.onDownloadFailed(e);
                            break;
                        case DownloadInfo.STATUS_REMOVED:
                            listener.onRemoved();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /** One run of a download, from connecting until done, failed or cancelled. */
        private class Task implements Runnable {
            final DownloadInfo mInfo;
            final boolean mFromStart;
            volatile boolean mCancelled;

            Task(DownloadInfo info, boolean fromStart) {
                mInfo = info;
                mFromStart = fromStart;
            }

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(mInfo.getPath());
                    long start = !mFromStart && file.exists() ? file.length() : 0;
                    conn = (HttpURLConnection) new URL(mInfo.getUri()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (start > 0) {
                        conn.setRequestProperty("Range", "bytes=" + start + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The server sent the whole file, so it is written again from the start.
                        start = 0;
                    } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("HTTP " + code + " for " + mInfo.getUri());
                    }
                    long length = conn.getContentLengthLong();
                    long progress = start;
                    OutputStream output;
                    synchronized (this) {
                        // A run cancelled while connecting leaves the task and its file to the
                        // run that replaced it (opening the file here would truncate it).
                        if (mCancelled) {
                            return;
                        }
                        mInfo.setProgress(progress);
                        mInfo.setSize(length < 0 ? 0 : start + length);
                        File dir = file.getParentFile();
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        output = new FileOutputStream(file, start > 0);
                    }
                    report(this, DownloadInfo.STATUS_DOWNLOADING, null);
                    long lastNotify = System.currentTimeMillis();
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = output) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            synchronized (this) {
                                if (mCancelled) {
                                    return;
                                }
                                out.write(buffer, 0, n);
                            }
                            progress += n;
                            mInfo.setProgress(progress);
                            long now = System.currentTimeMillis();
                            if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                                lastNotify = now;
                                report(this, DownloadInfo.STATUS_DOWNLOADING, null);
                            }
                        }
                    }
                    if (length < 0) {
                        mInfo.setSize(progress);
                    }
                    report(this, DownloadInfo.STATUS_COMPLETED, null);
                } catch (IOException | RuntimeException e) {
                    report(this, DownloadInfo.STATUS_ERROR, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    finished(this);
                }
            }
        }
    }
}
