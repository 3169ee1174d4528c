/*
 * Shows one app's details and drives its download, install or open button. The app arrives either
 * as a serialized Apk in the intent or as an id that ApkDetailPresenter fetches, and the recommend
 * list is always requested. With a passed Apk, the page fills in and leaves the loading state only
 * when the recommend response arrives. With an id, the detail response fills it in. refresh()
 * derives the button label from the tracked DownloadInfo, or from installed and downloaded state
 * when there is none, and clicks on the progress bar act on that label.
 */
package com.ixradex.market.code.market.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.domain.DownloadInfo;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.market.adapter.TopApkListAdapter;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.bean.ScreenImages;
import com.ixradex.market.code.market.contract.ApkDetailContract;
import com.ixradex.market.code.market.presenter.ApkDetailPresenter;
import com.ixradex.market.other.custom.dialog.ShareDialog;
import com.ixradex.market.other.custom.dialog.ShareType;
import com.ixradex.market.other.custom.imageZoom.ImageShowActivity;
import com.ixradex.market.other.download.callback.MyDownloadListener;
import com.ixradex.market.other.utils.ApkUtils;
import com.ixradex.market.other.utils.MyFileUtils;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.velviro.idea.utils.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情
 */

public class ApkDetailActivity extends BaseActivity implements ApkDetailContract.View {
    private ImageView mImgIcon, mImgSdArrow, mImgShare;
    private TextView mTvApkName, mTvTitle, mTvDescribe, mTvApkSize, mTvSd, mTvStatus;
    private TextView mTvVersionSize, mTvVersionName, mTvVersionLanguage;

    private RecyclerView mRvScreenImage, mRvRecommend;

    private LinearLayout mLlDetailLayout, mLlRecommendLayout;

    private ProgressBar mProgressBar;
    private RatingBar mRbStar;

    private RelativeLayout mRlBottomLayout;

    private ApkDetailPresenter mPresenter;

    private Apk mData;
    /**
     * 1 when the Apk came in the intent, 2 when only an id did; it decides whether the recommend
     * response also builds the page.
     */
    private int mFromType;
    private String mApkId;

    /**
     * The download task for this APK, looked up or created in initDownload; while it is null,
     * refresh checks installed and downloaded state instead.
     */
    private DownloadInfo mDownloadInfo;
    private DownloadManager mDownloadManager;

    /**
     * True while the full detail block is shown instead of the short description; it flips only
     * when the arrow animation ends.
     */
    private boolean mIsDetailExpand = false;

    /**
     * Common download path with a trailing slash, so a file name can be appended directly.
     */
    private String mDownloadDir;

    /**
     * Set when a recommend response arrives and cleared on failure, so initData requests the list
     * again only when it has not loaded.
     */
    private boolean mHasLoadRecommend;

    /**
     * The presenter is built in the constructor with this activity as both the activity and the
     * view argument, so it exists before any lifecycle callback runs.
     */
    public ApkDetailActivity() {
        mPresenter = new ApkDetailPresenter(this, this);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_apk_detail;
    }

    @Override
    protected void findViewById() {
        mImgShare = $(R.id.toolbar_share);
        mImgIcon = $(R.id.apk_detail_icon);
        mTvApkName = $(R.id.apk_detail_name);
        mTvTitle = $(R.id.apk_detail_title);
        mTvDescribe = $(R.id.apk_detail_description);
        mTvApkSize = $(R.id.apk_detail_size);
        mRbStar = $(R.id.apk_detail_star);
        mTvSd = $(R.id.apk_detail_show_description_text);
        mImgSdArrow = $(R.id.apk_detail_show_description_arrow);
        mProgressBar = $(R.id.apk_detail_progressBar);
        mTvStatus = $(R.id.apk_detail_status);
        mLlDetailLayout = $(R.id.apk_detail_description_layout);
        mTvVersionSize = $(R.id.apk_detail_version_size);
        mTvVersionName = $(R.id.apk_detail_version_name);
        mTvVersionLanguage = $(R.id.apk_detail_version_language);
        mRvScreenImage = $(R.id.apk_detail_screenImage_recyclerView);
        mRvRecommend = $(R.id.apk_detail_recommend_recyclerView);
        mLlRecommendLayout = $(R.id.apk_detail_recommend_layout);
        mRlBottomLayout = $(R.id.apk_detail_bottom_layout);
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        mDownloadDir = MyFileUtils.getCommonPath().concat("/");
        // An empty or missing "id" extra means the caller passed the whole Apk under "data";
        // otherwise only the id is kept and the Apk is fetched later.
        if (TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            mData = (Apk) getIntent().getSerializableExtra("data");
            mFromType = 1;
        } else {
            mApkId = getIntent().getStringExtra("id");
            mFromType = 2;
        }
    }

    @Override
    protected void initView() {
        // With only an id, the title stays empty until addDetailData sets it.
        setTitle(mData != null ? mData.getName() : "");
        setBackBtn();
        initLoadingLayout($(R.id.apk_detail_layout));
    }

    @Override
    protected void initData() {
        // Loading stays visible until a response calls showContent, showEmpty or showError.
        showLoading();
        if (mData == null) {
            mPresenter.getApkDetail(mApkId);
        }
        // A failure resets the flag, so a later initData call retries the recommend request.
        if (!mHasLoadRecommend) {
            mPresenter.getRecommendList();
        }
    }

    /**
     * Fills every detail view from mData and wires the arrow, share button and screenshot list; it
     * does nothing while mData is null.
     */
    private void initApkDetail() {
        if (mData != null) {
            // When the shown app is this market app itself, the bottom download bar is hidden.
            if (TextUtils.equals(mData.getPackageName(), getPackageName())) {
                mRlBottomLayout.setVisibility(View.GONE);
            }
            GlideUtils.loadImage(this, mData.getIconFile().getUrl(), mImgIcon);
            mTvApkName.setText(mData.getName());
            mRbStar.setRating(mData.getGrade());
            // The APK file length in bytes is shown as a readable memory size.
            mTvApkSize.setText(ConvertUtils.byte2FitMemorySize(mData.getApkFile().getLength()));
            mTvTitle.setText(mData.getTitle());
            mTvDescribe.setText(mData.getDescription());
            // The same description fills both the collapsed text and the detail block, which swap
            // when the arrow is tapped.
            mTvSd.setText(mData.getDescription());
            mTvVersionSize.setText(ConvertUtils.byte2FitMemorySize(mData.getApkFile().getLength()));
            mTvVersionName.setText(mData.getVersion());
            mTvVersionLanguage.setText(mData.getLanguage());

            mImgSdArrow.setOnClickListener(v -> {
                // Collapsed, the arrow turns from 0 to -180 degrees, and expanded, it turns back
                // from -180 to 0, pivoting on its centre. Fill-after keeps the end angle, and
                // because the flag flips only in onAnimationEnd, a second tap within the 150 ms
                // replays the same turn.
                RotateAnimation animation = new RotateAnimation(mIsDetailExpand ? -180f : 0f, mIsDetailExpand ? 0f : -180f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(150);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mIsDetailExpand = !mIsDetailExpand;
                        if (mIsDetailExpand) {
                            mTvSd.setVisibility(View.GONE);
                            mLlDetailLayout.setVisibility(View.VISIBLE);
                        } else {
                            mTvSd.setVisibility(View.VISIBLE);
                            mLlDetailLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mImgSdArrow.startAnimation(animation);
            });

            // Share appears only once an Apk is present, and the dialog receives the whole Apk.
            mImgShare.setVisibility(View.VISIBLE);
            mImgShare.setOnClickListener(v -> {
                ShareDialog.showShareDialog(this, ShareType.market, mData);
            });
            initScreenImages();
        }
    }

    /**
     * Lays out the screenshots in a horizontal row; mData and its screen image list are read
     * without a null check, so both must be set first.
     */
    private void initScreenImages() {
        mRvScreenImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        BaseQuickAdapter<ScreenImages, BaseViewHolder> screenAdapter = new BaseQuickAdapter<ScreenImages, BaseViewHolder>(R.layout.item_screen_image, mData.getScreenImages()) {
            @Override
            protected void convert(BaseViewHolder helper, ScreenImages item) {
                ImageView imageView = helper.getView(R.id.item_screen_image_image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                int margin = getResources().getDimensionPixelSize(R.dimen.margin_lr_to_parent);
                // The first screenshot gets the margin on all four sides and the rest on all but
                // the left, so each gap between images is one margin wide.
                if (helper.getAdapterPosition() == 0) {
                    params.setMargins(margin, margin, margin, margin);
                } else {
                    params.setMargins(0, margin, margin, margin);
                }
                imageView.setLayoutParams(params);
                GlideUtils.loadCornersImage(getBaseContext(), item.getUrl(), imageView);
            }
        };
        screenAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The viewer gets every screenshot URL plus the tapped index, so it can open on that
            // image and page through the rest.
            ArrayList<String> imageList = new ArrayList<>();
            for (ScreenImages screenImages : mData.getScreenImages()) {
                imageList.add(screenImages.getUrl());
            }
            Intent intent = new Intent();
            intent.setClass(this, ImageShowActivity.class);
            intent.putStringArrayListExtra("imageList", imageList);
            intent.putExtra("position", position);
            startActivity(intent);
        });

        mRvScreenImage.setAdapter(screenAdapter);
    }

    /**
     * Shows the given recommended apps in a horizontal row, with a new adapter each time it is
     * called.
     */
    private void initRecommendApk(List<Apk> list) {
        mRvRecommend.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        TopApkListAdapter topAdapter = new TopApkListAdapter(this, 3.0, R.layout.item_recommend_apk);
        topAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // A recommended app opens a new detail page with its Apk under "data", so that page
            // needs no detail request.
            Intent intent = new Intent(this, ApkDetailActivity.class);
            intent.putExtra("data", topAdapter.getItem(position));
            startActivityForResult(intent, ApkListFragment.REQUEST_DOWNLOAD_DETAIL_PAGE);
        });
        mRvRecommend.setAdapter(topAdapter);

        topAdapter.setNewData(list);
    }


    /**
     * Attaches the download manager, any existing task for this APK and the progress bar click
     * handler.
     */
    private void initDownload() {
        // Once the manager is set, later calls do nothing, so the click handler and task listener
        // are attached only once.
        if (mData != null && mData.getApkFile() != null && mDownloadManager == null) {
            mDownloadManager = DownloadService.getDownloadManager(getApplicationContext());
            // Existing tasks are looked up by the hash code of the APK URL, so the page picks up a
            // download started earlier for the same URL.
            mDownloadInfo = mDownloadManager.getDownloadById(mData.getApkFile().getUrl().hashCode());
            if (mDownloadInfo != null) {
                // The listener repaints the button on each download update.
                mDownloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
            }
            // Called now so the button shows the current state before any update arrives.
            refresh();

            mProgressBar.setOnClickListener(v -> {
                // The action follows the label refresh() last set: install the downloaded file,
                // open the installed app, or else control the download task.
                if (mTvStatus.getText().equals("安装")) {
                    // This path is built the same way as the download target path, so the
                    // installer gets the file the task wrote.
                    String filePath = mDownloadDir + mData.getApkFile().getFileName();
                    ApkUtils.installApk(this, filePath);
                } else if (mTvStatus.getText().equals("打开")) {
                    ApkUtils.goToAppointApp(this, mData.getPackageName());
                } else {
                    if (mDownloadInfo != null && mDownloadInfo.getStatus() != DownloadInfo.STATUS_REMOVED) {
                        // Statuses labelled download or pause resume, those showing progress or
                        // waiting pause, and a completed one is removed.
                        switch (mDownloadInfo.getStatus()) {
                            case DownloadInfo.STATUS_NONE:
                            case DownloadInfo.STATUS_PAUSED:
                            case DownloadInfo.STATUS_ERROR:
                                mDownloadManager.resume(mDownloadInfo);// 继续
                                break;
                            case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                            case DownloadInfo.STATUS_DOWNLOADING:
                            case DownloadInfo.STATUS_WAIT:
                                mDownloadManager.pause(mDownloadInfo);// 暂停
                                break;
                            case DownloadInfo.STATUS_COMPLETED:
                                mDownloadManager.remove(mDownloadInfo);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no existing task, or a removed one, a new one is built for the
                        // apk URL and started; its listener keeps the label updated.
                        String path = MyFileUtils.getCommonPath().concat("/").concat(mData.getApkFile().getFileName());
                        mDownloadInfo = new DownloadInfo.Builder().setUrl(mData.getApkFile().getUrl())
                                .setPath(path)
                                .build();
                        mDownloadInfo.setDownloadListener(new MyDownloadListener(new SoftReference<Object>(null)) {
                            @Override
                            public void onRefresh() {
                                refresh();
                            }
                        });
                        mDownloadManager.download(mDownloadInfo);
                    }
                }
            });
        }
    }

    /**
     * Sets the button label, progress and text colour from the tracked task.
     */
    private void refresh() {
        if (mData != null) {
            // Without a task the label is open if the package is installed, else install if the
            // APK file is in the download dir, else download, always over a full white bar.
            if (mDownloadInfo == null) {
                String text;
                if (ApkUtils.checkApkExist(this, mData.getPackageName()))
                    text = "打开";
                else if (ApkUtils.isApkFileExits(mDownloadDir, mData))
                    text = "安装";
                else
                    text = "下载";
                mTvStatus.setText(text);
                mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
                mProgressBar.setProgress(100);
                return;
            }

            switch (mDownloadInfo.getStatus()) {
                // None, removed and wait set only the label and leave the bar at its last value.
                case DownloadInfo.STATUS_NONE:
                    mTvStatus.setText("下载");
                    break;
                case DownloadInfo.STATUS_PREPARE_DOWNLOAD:
                case DownloadInfo.STATUS_DOWNLOADING:
                    try {
                        // Progress is the percentage of bytes done: 512 of 2048 bytes gives 512 *
                        // 100.0 / 2048 = 25.0, cast to 25 and shown as "25%".
                        mProgressBar.setProgress((int) (mDownloadInfo.getProgress() * 100.0 / mDownloadInfo.getSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTvStatus.setText((int) (mDownloadInfo.getProgress() * 100.0 / mDownloadInfo.getSize()) + "%");
                    break;
                case DownloadInfo.STATUS_REMOVED:
                    mTvStatus.setText("下载");
                    break;
                case DownloadInfo.STATUS_WAIT:
                    mTvStatus.setText("等待");
                    break;
                // A paused or failed task keeps its partial progress on the bar and shows the
                // pause label.
                case DownloadInfo.STATUS_PAUSED:
                case DownloadInfo.STATUS_ERROR:
                    try {
                        mProgressBar.setProgress((int) (mDownloadInfo.getProgress() * 100.0 / mDownloadInfo.getSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mTvStatus.setText("暂停");
                    break;
                case DownloadInfo.STATUS_COMPLETED:
                    mTvStatus.setText("安装");
                    mProgressBar.setProgress(100);
                    break;
                default:
                    break;
            }

            // The text is white only over a full bar and deep gray otherwise; for states that
            // don't set progress, the leftover bar value decides.
            if (mProgressBar.getProgress() == 100) {
                mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                mTvStatus.setTextColor(ContextCompat.getColor(this, R.color.deep_gray));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void addRecommendListData(ApkList data) {
        // A null, list-less or empty response hides the whole recommend section.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            mLlRecommendLayout.setVisibility(View.GONE);
        } else {
            initRecommendApk(data.getList());
        }
        // With a passed Apk, this response is what fills the page and ends loading; with an id,
        // addDetailData does that instead.
        if (mFromType == 1) {
            initDownload();
            initApkDetail();
            showContent();
        }
        mHasLoadRecommend = true;
    }

    @Override
    public void loadRecommendFailure(Throwable e) {
        // Only a passed-Apk page shows the error here, since its content waits on this response;
        // an id page relies on the detail request.
        if (mFromType == 1) showError();
        mHasLoadRecommend = false;
    }

    @Override
    public void addDetailData(Apk data) {
        // A null detail shows the empty state, and the download button is never set up.
        if (data == null) {
            showEmpty();
        } else {
            mData = data;
            setTitle(mData != null ? mData.getName() : "");
            initDownload();
            initApkDetail();
            showContent();
        }
    }

    @Override
    public void onFailure(Throwable e) {
        // A failed detail request replaces the loading state with the error view.
        showError();
    }
}
