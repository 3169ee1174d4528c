/*
 * Bottom-sheet share dialog: the three-argument constructor derives screen-based sizes, builder()
 * inflates the layout, builds a preview card for news or topic data and sets up the Dialog window,
 * and show() then displays it. Button clicks go through onClick and branch on the share type. News
 * and topic capture the preview card (mLlPagePic) into mBitmap, then send it to WeChat as an image
 * or save it as a PNG on an IO thread. Web and market data go out as a WeChat web-page share
 * instead. mBitmap is shared by save and share, and it is freed on dismissal or, if a save is
 * still running, when that save ends, coordinated through mSaving and mDialog.
 */
package com.ixradex.market.other.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.bean.WebBean;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.news.bean.News;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.other.custom.LineTextView;
import com.ixradex.market.other.utils.MyFileUtils;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.wxapi.utils.WXApi;
import com.ixradex.market.wxapi.utils.WXShareUtils;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.velviro.idea.utils.BitmapUtils;
import com.velviro.idea.utils.DateTimeUtil;
import com.velviro.idea.utils.DensityUtils;
import com.velviro.idea.utils.FileUtils;
import com.velviro.idea.utils.ToastUtils;
import com.velviro.idea.view.ImageFilterView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 底部弹出的分享窗口
 */
public class ShareDialog implements View.OnClickListener {

    /**
     * Null until builder() runs and set back to null when the dialog is dismissed; show(),
     * dismiss() and saveEnded() test it to know whether a live dialog exists.
     */
    private Dialog mDialog;

    //操作类型，用于分享
    private ShareType mComeType;

    //当前对应的数据对象，class没定，需要使用再强转
    private Object mData;

    private Context mContext;

    //屏幕宽度
    private int mScreenWidth;

    //屏幕高度
    private int mScreenHeight;

    //从底部类型弹出的dialog,宽高比为9:16，内容未占满屏幕时，用这个高度去填充屏幕
    private int mContentHeight;

    //两边相隔的距离 dimen-margin_lr_to_parent
    private int mMarginToParent;

    /**
     * Derived as (mMarginToParent / 3) * 17 with integer division first, e.g. a 45 px margin gives
     * 15 * 17 = 255 px; the topic preview container is the screen height minus this.
     */
    private int mMargin85dp;

    /**
     * Snapshot of mLlPagePic, taken lazily and reused by save and share; it is recycled when the
     * dialog is dismissed, or, when a save still runs then, once that save ends.
     */
    private Bitmap mBitmap;

    //保存图片进行中，此时关闭窗口不回收mBitmap
    private boolean mSaving;

    private OnDialogClickListener mListener;
    /**
     * The part of the preview card that is captured into mBitmap; only getNewsPic() or
     * getTopicPic() set it, so it stays null for web and market shares.
     */
    private LinearLayout mLlPagePic;

    /**
     * Grid column count and total grid width for the topic picture list, set in getTopicPic() and
     * read later by the adapter's convert() each time an item binds.
     */
    private int column = 0;
    private int childPicWidth = 0;

    /**
     * 显示分享窗口
     *
     * @param context
     * @param comeShareType
     * @param data
     */
    public static void showShareDialog(@NonNull Context context,
                                       @NonNull ShareType comeShareType,
                                       @NonNull Object data) {
        // builder() must run before show(), because show() does nothing while mDialog is null.
        ShareDialog dialog = new ShareDialog(context, comeShareType, data).builder();
        dialog.show();
    }

    /**
     * Sets only the context and screen width; type, data, heights and margins stay null or zero,
     * so builder() adds no preview card and leaves the window height alone.
     */
    public ShareDialog(Context context) {
        this.mContext = context;
        mScreenWidth = DensityUtils.getScreenW(context);
    }

    public ShareDialog(@NonNull Context context,
                       @NonNull ShareType comeShareType,
                       @NonNull Object data) {
        this.mContext = context;
        this.mComeType = comeShareType;
        this.mData = data;

        mScreenWidth = DensityUtils.getScreenW(context);
        mScreenHeight = DensityUtils.getScreenH(context);
        // Integer division truncates before multiplying, e.g. a 1080 px width gives 120 * 16 =
        // 1920, and 1079 gives 119 * 16 = 1904.
        mContentHeight = (mScreenWidth / 9) * 16;
        mMarginToParent = mContext.getResources().getDimensionPixelSize(R.dimen.margin_lr_to_parent);
        mMargin85dp = (mMarginToParent / 3) * 17;
    }

    public ShareDialog builder() {

        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);

        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(mScreenWidth);

        // 初始化view
        initView(view);

        // 定义Dialog布局和参数
        mDialog = new Dialog(mContext, R.style.CommonDialogStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Frees the cached snapshot, unless a save still compresses it, and drops the Dialog, so
        // show() does nothing afterwards until builder() runs again.
        mDialog.setOnDismissListener(dialog -> {
            // In the skipped case, saveEnded() does the recycle later, because it finds mDialog
            // already null.
            if (!mSaving && mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mDialog = null;
        });

        // 设置Dialog显示位置并设置弹出动画
        Window dialogWindow = mDialog.getWindow();
        // Bottom gravity with zero x and y offsets pins the window to the bottom edge, and
        // lp.width below makes it span the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = mScreenWidth;
        if (mComeType != null && mComeType == ShareType.news) {
            // Only news previews get a fixed height, the screen height less the status bar; other
            // types keep the height that comes from the style and layout.
            lp.height = DensityUtils.getScreenH(mContext) - StatusBarUtils.getStatusBarHeight(mContext);
        }
        // 设置Dialog距离底部的距离
        lp.x = 0;
        lp.y = 0;
        // The edited attributes take effect only once they are written back to the window here.
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Wires every button to onClick and, by share type, shows the save row and puts a preview card
     * into rlPicLayout; with a null type nothing after the listeners runs.
     */
    private void initView(View view) {
        LinearLayout llSavePic = (LinearLayout) view.findViewById(R.id.dialog_share_save_pic_layout);
        ImageView close = (ImageView) view.findViewById(R.id.share_dialog_close);
        ImageFilterView save_pic = (ImageFilterView) view.findViewById(R.id.dialog_share_save_pic);
        ImageFilterView wx_friend = (ImageFilterView) view.findViewById(R.id.dialog_share_weChat_friend);
        ImageFilterView wx_moment = (ImageFilterView) view.findViewById(R.id.dialog_share_weChat_moment);
        ImageFilterView qq = (ImageFilterView) view.findViewById(R.id.dialog_share_qq_friend);
        ImageFilterView weibo = (ImageFilterView) view.findViewById(R.id.dialog_share_weibo);
        RelativeLayout rlPicLayout = (RelativeLayout) view.findViewById(R.id.dialog_share_pic_layout);

        // Clears the container before a card is added, so at most one preview card sits in it.
        rlPicLayout.removeAllViews();
        close.setOnClickListener(this);
        save_pic.setOnClickListener(this);
        wx_moment.setOnClickListener(this);
        wx_friend.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);

        if (mComeType != null) {
            switch (mComeType) {
                case news:
                    llSavePic.setVisibility(View.VISIBLE);
                    rlPicLayout.setVisibility(View.VISIBLE);
                    rlPicLayout.addView(getNewsPic());
                    break;
                case topic:
                    // The topic container gets a fixed height of screen height minus mMargin85dp,
                    // e.g. 1920 - 255 = 1665 px, before the card is added.
                    ViewGroup.LayoutParams params = rlPicLayout.getLayoutParams();
                    params.height = mScreenHeight - mMargin85dp;
                    rlPicLayout.setLayoutParams(params);
                    llSavePic.setVisibility(View.VISIBLE);
                    rlPicLayout.setVisibility(View.VISIBLE);
                    rlPicLayout.addView(getTopicPic());
                    break;
                // No preview card is built for web or market, so the save row is hidden and
                // mLlPagePic stays null.
                case web:
                    llSavePic.setVisibility(View.GONE);
                    break;
                case market:
                    llSavePic.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 设置dialog是否可取消
     *
     * @param cancel
     * @return
     */
    public ShareDialog setCancelable(boolean cancel) {
        // Needs builder() to have run first, since it calls mDialog directly.
        mDialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置点击dialog外部是否取消
     *
     * @param cancel
     * @return
     */
    public ShareDialog setCanceledOnTouchOutside(boolean cancel) {
        // Same precondition as setCancelable(): builder() must have created mDialog.
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Shows this dialog.
     */
    public void show() {
        // Skips the call when the dialog is already showing, was never built, or has been
        // dismissed.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Dismiss this dialog.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // The dismiss listener set in builder() also clears mDialog and decides whether to
            // free mBitmap.
            mDialog = null;
        }
    }

    /**
     * Returns null before builder() and after dismissal.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_save_pic:
                // The snapshot is taken once, at the card's current laid-out size, and kept, so a
                // later WeChat share sends the same image.
                if (mBitmap == null) {
                    mBitmap = BitmapUtils.loadBitmapFromView(mLlPagePic, mLlPagePic.getWidth(), mLlPagePic.getHeight());
                }
                // MyFileUtils.getCommonPath() gives the target folder; saveBitmap() appends a
                // generated file name.
                saveBitmap(v, mBitmap, MyFileUtils.getCommonPath());//保存图片
                break;
            case R.id.share_dialog_close:
                dismiss();
                break;
            case R.id.dialog_share_weChat_friend:
                // News reuses the topic path, since both capture mLlPagePic. WX_FRIEND sends to a
                // WeChat chat, WX_CIRCLE to Moments.
                switch (mComeType) {
                    case topic:
                        topicPicShare(WXShareUtils.ShareScene.WX_FRIEND);
                        break;
                    case news:
                        topicPicShare(WXShareUtils.ShareScene.WX_FRIEND);
                        break;
                    case web:
                        // mData must be a WebBean in this case and an Apk in the market case, or
                        // the cast throws ClassCastException.
                        webShare((WebBean) mData, WXShareUtils.ShareScene.WX_FRIEND);
                        break;
                    case market:
                        marketShare((Apk) mData, WXShareUtils.ShareScene.WX_FRIEND);
                        break;
                }
                break;
            case R.id.dialog_share_weChat_moment:
                switch (mComeType) {
                    case topic:
                        topicPicShare(WXShareUtils.ShareScene.WX_CIRCLE);
                        break;
                    case news:
                        topicPicShare(WXShareUtils.ShareScene.WX_CIRCLE);
                        break;
                    case web:
                        webShare((WebBean) mData, WXShareUtils.ShareScene.WX_CIRCLE);
                        break;
                    case market:
                        marketShare((Apk) mData, WXShareUtils.ShareScene.WX_CIRCLE);
                        break;
                }
                break;
            case R.id.dialog_share_qq_friend:
                // The qq_friend and weibo buttons only show the text_is_developing toast and share
                // nothing.
                ToastUtils.showToast(mContext.getString(R.string.text_is_developing));
                break;
            case R.id.dialog_share_weibo:
                ToastUtils.showToast(mContext.getString(R.string.text_is_developing));
                break;
        }
    }

    /**
     * 设置dialog的点击事件监听器
     *
     * @param listener
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * 分享图文图片至朋友圈或微信好友
     *
     * @param scene 0：朋友好友 ; 1：朋友圈
     */
    private void topicPicShare(int scene) {
        // Captures and sends the preview card; onClick uses it for both topic and news.
        createBitmap(scene);
    }

    /**
     * Sends the cached snapshot through WXShareUtils as a picture share, whereas createBitmap()
     * builds the WeChat request itself and applies the size limits.
     */
    private void newsPicShare(int scene) {
        if (mBitmap == null) {
            mBitmap = BitmapUtils.loadBitmapFromView(mLlPagePic, mLlPagePic.getWidth(), mLlPagePic.getHeight());
        }
        // The picture way is used here with a bitmap only; the web page way in the link shares
        // below comes with a URL, title and text.
        WXShareUtils.ShareContent shareContent = new WXShareUtils.ShareContent.ContentBuilder()
                .bitmap(mBitmap)
                .shareWay(WXShareUtils.ShareWay.WX_SHARE_PICTURE)
                .shareScene(scene)
                .build();
        WXShareUtils.getInstance(mContext).wxShare(shareContent);
    }

    /**
     * 市场-应用内容分享至朋友圈或微信好友
     *
     * @param scene 0：朋友好友 ; 1：朋友圈
     */
    private void marketShare(Apk apk, int scene) {
        // Shares the app as a web page: the icon URL is the picture, the name and description
        // become title and text, and the link is built from the app's id.
        WXShareUtils.ShareContent shareContent = new WXShareUtils.ShareContent.ContentBuilder()
                .pictureUrl(apk.getIconFile().getUrl())
                .title(apk.getName())
                .content(apk.getDescription())
                .url("https://www.store.example/item/" + apk.getId())
                .shareWay(WXShareUtils.ShareWay.WX_SHARE_WEB_PAGE)
                .shareScene(scene)
                .build();
        WXShareUtils.getInstance(mContext).wxShare(shareContent);
    }

    /**
     * 自定义 web内容 分享
     *
     * @param scene
     */
    private void webShare(WebBean webBean, int scene) {
        // The picture comes from a local resource id rather than a URL; title, text and link all
        // come from the WebBean.
        WXShareUtils.ShareContent shareContent = new WXShareUtils.ShareContent.ContentBuilder()
                .pictureResource(webBean.getPicResId())
                .title(webBean.getTitle())
                .content(webBean.getContent())
                .url(webBean.getUrl())
                .shareWay(WXShareUtils.ShareWay.WX_SHARE_WEB_PAGE)
                .shareScene(scene)
                .build();
        WXShareUtils.getInstance(mContext).wxShare(shareContent);
    }

    /**
     * 快讯分享专属图片
     */
    private View getNewsPic() {
        // Inflated without a parent; initView() adds it to rlPicLayout.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_share_news_pic, null);
        mLlPagePic = (LinearLayout) contentView.findViewById(R.id.pic_share_content_layout);
        TextView tvDate = (TextView) contentView.findViewById(R.id.news_share_date);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.news_share_title);
        TextView tvContent = (TextView) contentView.findViewById(R.id.news_share_content);
        RatingBar rbStar = (RatingBar) contentView.findViewById(R.id.news_share_ratingBar);
        LineTextView tvLogoBottomDescribe = (LineTextView) contentView.findViewById(R.id.news_share_app_logo_bottom_text);

        tvLogoBottomDescribe.setText("全球领先的区块链快讯");

        // mData must be a News for this card.
        if (mData != null) {
            News news = (News) mData;
            tvTitle.setText(news.getTitle());
            tvContent.setText(news.getDetail());
            rbStar.setRating(news.getLevel());

            String time = DateTimeUtil.GTMToLocal(news.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
            // Cuts off the seconds, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm";
            // dateToWeek() still receives the full string.
            String yearToMinute = time.substring(0, time.lastIndexOf(":"));
            tvDate.setText(DateTimeUtil.dateToWeek(time) + " " + yearToMinute);

            // Runs after layout, once heights are known. If the card is shorter than both the
            // screen and mContentHeight, the filler view gets the difference, e.g. 1920 - 1500 =
            // 420 px, so the captured image reaches mContentHeight. A height of zero means not
            // laid out yet and is left alone.
            mLlPagePic.post(() -> {
                if (mLlPagePic != null
                        && mLlPagePic.getHeight() > 0
                        && mLlPagePic.getHeight() < mScreenHeight
                        && mLlPagePic.getHeight() < mContentHeight) {
                    View viewFillMinHeight = contentView.findViewById(R.id.pic_share_content_fill_minHeight);
                    ViewGroup.LayoutParams layoutParams = viewFillMinHeight.getLayoutParams();
                    layoutParams.height = (mContentHeight - mLlPagePic.getHeight());
                    viewFillMinHeight.setLayoutParams(layoutParams);
                }
            });
        }

        return contentView;
    }

    /**
     * 图文分享专属图片
     *
     * @return
     */
    private View getTopicPic() {
        //动态创建View
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_share_topic_pic, null);
        mLlPagePic = (LinearLayout) contentView.findViewById(R.id.pic_share_content_layout);
        TextView tvUsername = (TextView) contentView.findViewById(R.id.share_topic_pic_username);
        TextView tvDate = (TextView) contentView.findViewById(R.id.share_topic_pic_date);
        TextView tvContent = (TextView) contentView.findViewById(R.id.share_topic_pic_content);
        TextView tvIdentityName = (TextView) contentView.findViewById(R.id.share_topic_pic_identityName);
        ImageView ivFaceImg = (ImageView) contentView.findViewById(R.id.share_topic_pic_faceimg);
        ImageView ivIdentityImg = (ImageView) contentView.findViewById(R.id.share_topic_pic_identityImg);
        RecyclerView rvSharePics = (RecyclerView) contentView.findViewById(R.id.share_topic_pic_pics);

        // mData must be a Topic for this card.
        if (mData != null) {
            Topic topic = (Topic) mData;
            String time = DateTimeUtil.GTMToLocal(topic.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
            String yearToMinute = time.substring(0, time.lastIndexOf(":"));
            tvDate.setText(yearToMinute);
            tvContent.setText(topic.getContent());

            // Username, avatar and identity views are filled only when the creator is present;
            // otherwise they keep their layout defaults.
            if (topic.getCreateBy() != null) {
                // Falls back to the creator's id as text when the name is empty.
                tvUsername.setText(TextUtils.isEmpty(topic.getCreateBy().getName()) ? topic.getCreateBy().getId() + "" : topic.getCreateBy().getName());
                if (topic.getCreateBy().getAvatarFile() != null) {
                    GlideUtils.loadCircleImage(mContext, topic.getCreateBy().getAvatarFile().getUrl(), ivFaceImg);
                }

                //根据认证情况显示不同标识
                if (topic.getCreateBy().getVerified() == 1) {
                    // Verified creators take this branch even when they also have badges.
                    ivIdentityImg.setVisibility(View.VISIBLE);
                    tvIdentityName.setVisibility(View.VISIBLE);
                    //官方大V认证
                    ivIdentityImg.setImageResource(R.mipmap.ic_official);
                    tvIdentityName.setText(mContext.getString(R.string.text_identity_official));
                    tvIdentityName.setTextColor(ContextCompat.getColor(mContext, R.color.official_orange));
                } else if (topic.getCreateBy().getBadges() != null && topic.getCreateBy().getBadges().size() > 0) {
                    ivIdentityImg.setVisibility(View.VISIBLE);
                    tvIdentityName.setVisibility(View.VISIBLE);
                    //周边会员认证
                    ivIdentityImg.setImageResource(R.mipmap.ic_token);
                    tvIdentityName.setText(mContext.getString(R.string.text_identity_token));
                    tvIdentityName.setTextColor(ContextCompat.getColor(mContext, R.color.token_blue));
                } else {
                    // Neither verified nor badged: both identity views are hidden.
                    ivIdentityImg.setVisibility(View.GONE);
                    tvIdentityName.setVisibility(View.GONE);
                }
            }

            if (topic.getPostFiles() == null || topic.getPostFiles().size() == 0) {
                rvSharePics.setVisibility(View.GONE);
            } else {
                rvSharePics.setVisibility(View.VISIBLE);
                // Column count by picture count: 1 gives 1, 2 or 4 give 2 (four becomes a 2x2
                // grid), and any other count, such as 3 or 5 and up, gives 3.
                if (topic.getPostFiles().size() == 1) {
                    column = 1;
                } else if (topic.getPostFiles().size() == 2 || topic.getPostFiles().size() == 4) {
                    column = 2;
                } else {
                    column = 3;
                }

                // Grid width with a 1080 px screen and a 45 px margin: one column 1080 - 225 =
                // 855; three columns 1080 - 360 - 10 = 710; two columns (710 / 3) * 2 = 236 * 2 =
                // 472, so two- and three-column tiles both come out 236 px wide.
                ViewGroup.MarginLayoutParams rvParams = (ViewGroup.MarginLayoutParams) rvSharePics.getLayoutParams();
                if (column == 1) {
                    rvParams.width = mScreenWidth - mMarginToParent * 5;
                } else if (column == 2) {
                    rvParams.width = ((mScreenWidth - mMarginToParent * 8 - 10) / 3) * 2;
                } else if (column == 3) {
                    rvParams.width = mScreenWidth - mMarginToParent * 8 - 10;
                }
                // Kept for convert(), which divides it by column to size each tile.
                childPicWidth = rvParams.width;
                rvSharePics.setLayoutParams(rvParams);

                rvSharePics.setLayoutManager(new GridLayoutManager(mContext, column));
                //屏蔽掉item局部刷新动画
                DefaultItemAnimator animator = (DefaultItemAnimator) rvSharePics.getItemAnimator();
                animator.setSupportsChangeAnimations(false);

                BaseQuickAdapter adapter = new BaseQuickAdapter<Topic.PostFilesEntity, BaseViewHolder>
                        (R.layout.item_topic_pics, topic.getPostFiles()) {

                    @Override
                    protected void convert(BaseViewHolder helper, Topic.PostFilesEntity item) {
                        ImageView imageView = helper.getView(R.id.item_topic_pics_img);
                        ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                        if (column == 1) {
                            imgParams.width = childPicWidth;
                            // A single picture spans the grid width at 16:9, e.g. a width of 855
                            // gives (855 / 16) * 9 = 53 * 9 = 477 px high.
                            imgParams.height = (imgParams.width / 16) * 9;
                            imageView.setLayoutParams(imgParams);
                            GlideUtils.loadCornersImage(mContext, item.getUrl(), imageView);
                        } else if (column == 2) {
                            imgParams.width = childPicWidth / column;
                            imgParams.height = imgParams.width;
                            // Every tile gets a 5 px bottom gap, and all but the last in each row
                            // also get a 5 px right gap; in three columns, positions 2, 5 and 8
                            // end a row, since (position + 1) % 3 == 0.
                            if ((helper.getAdapterPosition() + 1) % column == 0) {
                                //每行最后一个
                                imgParams.setMargins(0, 0, 0, 5);
                            } else {
                                imgParams.setMargins(0, 0, 5, 5);
                            }
                            imageView.setLayoutParams(imgParams);
                            GlideUtils.loadImage(mContext, item.getUrl(), imageView);
                        } else if (column == 3) {
                            imgParams.width = childPicWidth / column;
                            imgParams.height = imgParams.width;
                            // Same row-end rule as the two-column branch.
                            if ((helper.getAdapterPosition() + 1) % column == 0) {
                                //每行最后一个
                                imgParams.setMargins(0, 0, 0, 5);
                            } else {
                                imgParams.setMargins(0, 0, 5, 5);
                            }
                            imageView.setLayoutParams(imgParams);
                            GlideUtils.loadImage(mContext, item.getUrl(), imageView);
                        }
                    }
                };

                rvSharePics.setAdapter(adapter);
            }

            // Same fill-to-mContentHeight step as the news card, posted through the picture list,
            // and it runs only when mData is set.
            rvSharePics.post(() -> {
                if (mLlPagePic != null
                        && mLlPagePic.getHeight() > 0
                        && mLlPagePic.getHeight() < mScreenHeight
                        && mLlPagePic.getHeight() < mContentHeight) {
                    View viewFillMinHeight = contentView.findViewById(R.id.pic_share_content_fill_minHeight);
                    ViewGroup.LayoutParams layoutParams = viewFillMinHeight.getLayoutParams();
                    layoutParams.height = (mContentHeight - mLlPagePic.getHeight());
                    viewFillMinHeight.setLayoutParams(layoutParams);
                }
            });
        }

        return contentView;
    }

    /**
     * 生成分享的图片并发送至微信
     *
     * @param scene
     */
    private void createBitmap(int scene) {
        // Nothing is sent while the card is missing or not yet laid out, since a zero-size view
        // cannot be captured.
        if (mLlPagePic == null || mLlPagePic.getHeight() == 0 || mLlPagePic.getWidth() == 0) {
            return;
        }

        if (mBitmap == null) {
            mBitmap = BitmapUtils.loadBitmapFromView(mLlPagePic, mLlPagePic.getWidth(), mLlPagePic.getHeight());
        }
        // The thumbnail is a THUMB_SIZE square scaled from the full snapshot, whatever the
        // snapshot's aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, WXShareUtils.THUMB_SIZE, WXShareUtils.THUMB_SIZE, true);
        Bitmap thumbnailImg = thumbBmp;
        if (BitmapUtils.getBitmapSize(thumbnailImg) > WXShareUtils.MAX_SIZE_THUMBNAIL_BYTE) {
            // Byte size grows with area, so dividing each side by the square root of the ratio
            // lands near the limit; e.g. four times over gives a scale of 2 and halves width and
            // height.
            double scale = Math.sqrt((double) BitmapUtils.getBitmapSize(thumbnailImg) / WXShareUtils.MAX_SIZE_THUMBNAIL_BYTE);
            int thumbImgWidth = (int) (thumbnailImg.getWidth() / scale);
            int thumbImgHeight = (int) (thumbnailImg.getHeight() / scale);
            thumbnailImg = Bitmap.createScaledBitmap(thumbBmp, thumbImgWidth, thumbImgHeight, true);
        }

        // The full image follows the same rule against MAX_SIZE_LARGE_BYTE; when it is already
        // small enough, largeImg is mBitmap itself.
        Bitmap largeImg = mBitmap;
        if (BitmapUtils.getBitmapSize(largeImg) > WXShareUtils.MAX_SIZE_LARGE_BYTE) {
            double scale = Math.sqrt((double) BitmapUtils.getBitmapSize(largeImg) / WXShareUtils.MAX_SIZE_LARGE_BYTE);
            int largeImgWidth = (int) (largeImg.getWidth() / scale);
            int largeImgHeight = (int) (largeImg.getHeight() / scale);
            largeImg = Bitmap.createScaledBitmap(mBitmap, largeImgWidth, largeImgHeight, true);
        }

        WXImageObject imgObj = new WXImageObject(largeImg);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // thumbData is compressed from thumbBmp before the recycle below; when no downscale
        // happened, thumbnailImg is the same object as thumbBmp and that recycle frees it.
        msg.thumbData = WXShareUtils.compressByQuality(thumbBmp, WXShareUtils.MAX_SIZE_THUMBNAIL_BYTE, true);

        thumbnailImg.recycle();
        //mBitmap 会被再次分享或保存使用，关闭窗口时再回收
        if (largeImg != mBitmap) {
            largeImg.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WXShareUtils.buildTransaction("imgshareappdata");
        req.message = msg;
        // scene carries the WX_FRIEND or WX_CIRCLE value passed in from onClick.
        req.scene = scene;

        WXApi.get().sendReq(req);
    }

    /**
     * 保存图片
     *
     * @param imgSave
     */
    private void saveBitmap(View imgSave, Bitmap bitmap, String parentPath) {
        // Disabling the button blocks a second save until saveEnded() runs, and mSaving tells the
        // dismiss listener to leave mBitmap for saveEnded() to free.
        imgSave.setEnabled(false);
        mSaving = true;
        // The write runs on an IO thread and the toast on the main thread. A failure to open or
        // write the file turns into the exception message as the toast text, so only other errors
        // reach the error consumer.
        Observable.just(bitmap)
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap bitmap) throws Exception {
                        //保存图片至本地
                        String filepath = parentPath.concat("/").concat(FileUtils.generateFileName() + ".png");
                        // The file lands at parentPath plus "/" plus a generated name with a .png
                        // suffix.
                        File imagePath = new File(filepath);
                        String result;
                        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                            //压缩率100%
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            result = "已保存至:" + filepath;
                        } catch (FileNotFoundException e) {
                            result = e.getMessage();
                        } catch (IOException e) {
                            result = e.getMessage();
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        ToastUtils.showToast(s);
                        // Both outcomes end through saveEnded(), so the button is re-enabled and
                        // any deferred recycle still happens.
                        saveEnded(imgSave);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast("保存失败");
                        saveEnded(imgSave);
                    }
                });
    }

    /**
     * 保存结束：恢复按钮；保存期间窗口已关闭时，在这里回收mBitmap
     */
    private void saveEnded(View imgSave) {
        imgSave.setEnabled(true);
        mSaving = false;
        // mDialog is null here only if the dialog was dismissed during the save, which is when the
        // dismiss listener skipped the recycle.
        if (mDialog == null && mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Callback type stored by setOnDialogClickListener(); selectFinish receives a ShareType.
     */
    public interface OnDialogClickListener {
        void selectFinish(ShareType shareType);
    }

}
