/*
 * Renders a list of Apk items as RecyclerView rows, each with an action button whose label (打开
 * open, 安装 install, 下载 download, 暂停 pause, or a percentage) is worked out from the install state,
 * the file on disk and the download manager's task for that item. The adapter holds the shared
 * download manager, the download directory and the database controller. Each ViewHolder holds its
 * own task. bindData fills the row and hooks a listener so that manager callbacks re-run refresh.
 * A tap reads the current label text to decide whether to install, open, pause, resume, remove or
 * start a download, and a new download is also recorded in the database.
 */
package com.ixradex.market.code.market.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.ixradex.market.R;
import com.ixradex.market.base.adapter.BaseRecyclerViewAdapter;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.other.download.callback.MyDownloadListener;
import com.ixradex.market.other.download.db.DBController;
import com.ixradex.market.other.download.domain.MyBusinessInfLocal;
import com.ixradex.market.other.utils.ApkUtils;
import com.ixradex.market.other.utils.MyFileUtils;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.velviro.idea.utils.ConvertUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;

public class ApkListAdapter extends BaseRecyclerViewAdapter<Apk, ApkListAdapter.ViewHolder> {

    /**
     * Built from the application context, not the passed one, and shared by every holder for
     * lookups, pause, resume, remove and download calls.
     */
    private final DownloadManager mDownloadManager;
    private final Context mContext;
    /**
     * Ends with a slash so a bare file name can be appended directly, as the install and status
     * paths do.
     */
    private String mDownloadDir;
    /**
     * Stays null when getInstance throws SQLException, because the exception is only printed.
     */
    private DBController mDbController;

    public ApkListAdapter(Context context) {
        super(context);
        mContext = context;
        mDownloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        mDownloadDir = MyFileUtils.getCommonPath().concat("/");
        try {
            mDbController = DBController.getInstance(context.getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same manager instance the holders use, so a caller acts on the same tasks the
     * rows show.
     */
    public DownloadManager getAdapterDownloadManager() {
        return mDownloadManager;
    }

    /**
     * Keeps only the last path segment of the server file name; for example "files/2/app.apk"
     * gives "app.apk", which is then joined to the download directory.
     */
    private static String apkFileName(Apk item) {
        return new File(item.getApkFile().getFileName()).getName();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_apk_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.bindData(getData(position), position, context);
        // The listener captures the position passed to this bind, and a null onItemClickListener
        // makes a row tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Each holder keeps the download task for the item it last bound, and refresh and the button
     * handler both read that task.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView img_icon;
        private final TextView tv_apkName;
        private final TextView tv_apkIntroduction;
        private final TextView tv_apkSize;
        private final TextView tv_status;
        private final ProgressBar pb;
        private final RelativeLayout btn_action;

        /**
         * Null when the manager has no task for this item's URL hash and the button has not
         * started one since the last bind.
         */
        private DownloadInfo mDownloadInfo;
        private RelativeLayout rl_top;
        private TextView tv_top_tips;

        public ViewHolder(View view) {
            super(view);
            itemView.setClickable(true);
            rl_top = view.findViewById(R.id.item_apk_top);
            tv_top_tips = view.findViewById(R.id.item_apk_top_tips);
            tv_apkName = view.findViewById(R.id.item_apk_name);

            tv_apkIntroduction = view.findViewById(R.id.item_apk_introduction);
            tv_apkSize = view.findViewById(R.id.item_apk_size);
            tv_status = view.findViewById(R.id.item_apk_status);
            img_icon = view.findViewById(R.id.item_apk_icon);
            pb = view.findViewById(R.id.item_apk_progressBar);
            btn_action = view.findViewById(R.id.item_apk_download);
        }

        public void bindData(final Apk item, final int position, Context context) {
            // Hides the action button when the item's package name matches this app's own package.
            if (TextUtils.equals(item.getPackageName(), context.getPackageName())) {
                //屏蔽掉自身
                btn_action.setVisibility(View.GONE);
            } else {
                btn_action.setVisibility(View.VISIBLE);
            }

            // The tag under R.id.item_apk_icon stores the last loaded URL, so rebinding the same
            // item skips a new image load.
            if (!item.getIconFile().getUrl().equals(img_icon.getTag(R.id.item_apk_icon))) {
                // 避免闪烁  和  图片错乱现象
                GlideUtils.loadImage(context, item.getIconFile().getUrl(), img_icon);
                img_icon.setTag(R.id.item_apk_icon, item.getIconFile().getUrl());
            }
            tv_apkName.setText(item.getName());
            tv_apkIntroduction.setText(item.getTitle());
            // The byte length from ApkFile is formatted into a readable size by ConvertUtils.
            tv_apkSize.setText(ConvertUtils.byte2FitMemorySize(item.getApkFile().getLength()));


            // The task id is the hashCode of the APK URL, the same key later written to the
            // database record.
            mDownloadInfo = mDownloadManager.getDownloadById((item.getApkFile().getUrl()).hashCode());
            if (mDownloadInfo != null) {
                // The listener holds this holder only through a SoftReference, and onRefresh
                // re-renders the item only while that reference still resolves to a holder.
                mDownloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(this)) {
                    @Override
                    public void onRefresh() {
                        if (getUserTag() != null && getUserTag().get() != null) {
                            ViewHolder holder = (ViewHolder) getUserTag().get();
                            holder.refresh(item);
                        }
                    }
                });
            }

            // The label is worked out here only when there is no task, and refresh sets it when
            // there is one. An installed package gives 打开 even if the APK file is also present,
            // and a file in the download directory gives 安装.
            if (mDownloadInfo == null) {
                String statusTips;
                if (ApkUtils.checkApkExist(mContext, item.getPackageName())) {
                    statusTips = "打开";
                } else if (ApkUtils.isApkFileExits(mDownloadDir, item)) {
                    statusTips = "安装";
                } else {
                    statusTips = "下载";
                }
                tv_status.setText(statusTips);
            }

            // Runs after the label above so that, when a task exists, its status decides the
            // progress bar and the label.
            refresh(item);

            btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action comes from the label text alone, so whatever bindData or refresh
                    // last wrote decides what a tap does.
                    if (tv_status.getText().equals("安装")) {
                        String filePath = mDownloadDir + apkFileName(item);
                        ApkUtils.installApk(mContext, filePath);
                    } else
                        if (tv_status.getText().equals("打开")) {
                            ApkUtils.goToAppointApp(mContext, item.getPackageName());
                    } else {
                        // 已移除的任务和没有任务一样，重新下载
                        if (mDownloadInfo != null && mDownloadInfo.getStatus() != DownloadInfo.STATUS_REMOVED) {
                            // Running or waiting tasks are paused, completed ones are removed, and
                            // none, paused or failed ones are resumed.
                            switch (mDownloadInfo.getStatus()) {
                                case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                                case DownloadInfo.STATUS_DOWNLOADING:
                                case DownloadInfo.STATUS_WAIT:
                                    mDownloadManager.pause(mDownloadInfo);
                                    break;
                                case DownloadInfo.STATUS_COMPLETED:
                                    mDownloadManager.remove(mDownloadInfo);
                                    break;
                                case DownloadInfo.STATUS_NONE:
                                case DownloadInfo.STATUS_PAUSED:
                                case DownloadInfo.STATUS_ERROR:
                                    mDownloadManager.resume(mDownloadInfo);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Uses the same directory and file name as the install path, so a
                            // finished download can be found again by name.
                            String filepath = MyFileUtils.getCommonPath().concat("/").concat(apkFileName(item));

                            mDownloadInfo = new DownloadInfo.Builder()
                                    .setUrl(item.getApkFile().getUrl())
                                    .setPath(filepath)
                                    .build();
                            // Unlike the listener set in bindData, this one calls
                            // notifyDownloadStatus before re-rendering, so removing this task also
                            // deletes its database row.
                            mDownloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(ViewHolder.this)) {
                                @Override
                                public void onRefresh() {
                                    ViewHolder.this.notifyDownloadStatus();
                                    if (getUserTag() != null && getUserTag().get() != null) {
                                        ViewHolder holder = (ViewHolder) getUserTag().get();
                                        holder.refresh(item);
                                    }
                                }
                            });
                            // The download starts before the database write, and a failed write is
                            // only printed, so the download continues without a record.
                            mDownloadManager.download(mDownloadInfo);

                            //将此下载记录插入数据库
                            MyBusinessInfLocal myBusinessInfLocal = new MyBusinessInfLocal(
                                    item.getApkFile().getUrl().hashCode(),
                                    item.getName(),
                                    item.getIconFile().getUrl(),
                                    item.getApkFile().getUrl());

                            try {
                                mDbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Acts only on STATUS_REMOVED and deletes the stored record keyed by the hashCode of the
         * task's URI, and any other status leaves the database untouched.
         */
        private void notifyDownloadStatus() {
            if (mDownloadInfo.getStatus() == DownloadInfo.STATUS_REMOVED) {
                try {
                    mDbController.deleteMyDownloadInfo(mDownloadInfo.getUri().hashCode());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Maps the task status to the progress bar and label. With no task it only zeroes the bar
         * and leaves the label that bindData chose.
         */
        private void refresh(Apk item) {
            if (mDownloadInfo == null) {
                pb.setProgress(0);
            } else {
                switch (mDownloadInfo.getStatus()) {
                    case DownloadInfo.STATUS_NONE:
                        tv_status.setText("下载");
                        break;
                    case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                    case DownloadInfo.STATUS_DOWNLOADING:
                        try {
                            // Progress is taken as a percentage of size; for example 512 of 2048
                            // bytes gives 51200 / 2048 = 25.
                            pb.setProgress((int) (mDownloadInfo.getProgress() * 100d / mDownloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv_status.setText((int) (mDownloadInfo.getProgress() * 100d / mDownloadInfo.getSize()) + "%");
                        break;
                    case DownloadInfo.STATUS_REMOVED:
                        pb.setProgress(0);
                        tv_status.setText("下载");
                        break;
                    // A waiting task shows 暂停 at zero progress, and because that label is neither
                    // 安装 nor 打开, a tap goes to the status switch and pauses it.
                    case DownloadInfo.STATUS_WAIT:
                        pb.setProgress(0);
                        tv_status.setText("暂停");
                        break;
                    case DownloadInfo.STATUS_PAUSED:
                    case DownloadInfo.STATUS_ERROR:
                        try {
                            pb.setProgress((int) (mDownloadInfo.getProgress() * 100d / mDownloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv_status.setText("暂停");
                        break;
                    // A completed task resets the bar to 0, shows 安装, starts the installer for the
                    // downloaded file and removes the task from the manager.
                    case DownloadInfo.STATUS_COMPLETED:
                        try {
                            pb.setProgress((int) (mDownloadInfo.getProgress() * 100d / mDownloadInfo.getSize()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pb.setProgress(0);
                        tv_status.setText("安装");
                        String filePath = mDownloadDir + apkFileName(item);
                        ApkUtils.installApk(mContext, filePath);
                        mDownloadManager.remove(mDownloadInfo);
                        break;
                    default:
                        break;
                }
                // The color follows the bar: green at 0 (idle, removed, waiting or completed) and
                // gray once any progress shows, for example a paused task at 25%.
                if (pb.getProgress() == 0) {
                    tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.download_green));
                } else {
                    tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.deep_gray));
                }
            }
        }
    }
}
