/*
 * Binds each Topic row of a feed: counts, author name, avatar and badge, a friendly post time,
 * collapsible text, a nested picture grid and the click actions. The adapter is hosted by either
 * an activity or a fragment, and exactly one of mActivity and mFragment is set by the constructor
 * used. Which host it is decides the follow and delete buttons, whether the avatar is clickable,
 * and where comment and login screens return their results. The picture grid is rebuilt only when
 * the row starts showing a different topic id, which is tracked by a view tag. Follow and collect
 * taps go to the base adapter's child-click listener, and deletion goes through a confirm dialog
 * and then AllChildClickListener.
 */
package com.ixradex.market.code.topic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.comment.bean.CommentType;
import com.ixradex.market.code.comment.widget.CommentListActivity;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.widget.MyTopicActivity;
import com.ixradex.market.code.user.widget.OthersProfileActivity;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.custom.ExpandableTextView;
import com.ixradex.market.other.custom.dialog.ShareDialog;
import com.ixradex.market.other.custom.dialog.ShareType;
import com.ixradex.market.other.custom.imageZoom.ImageShowActivity;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.utils.DateTimeUtil;
import com.velviro.idea.utils.DensityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.ArrayList;

/**
 * 话题列表适配器
 */
public class TopicListAdapter extends BaseQuickAdapter<Topic, BaseViewHolder> {
    /**
     * Receives confirmed deletions; while it is null, confirming the dialog only dismisses it.
     */
    private AllChildClickListener mListener;
    private RxAppCompatActivity mActivity;
    private RxFragment mFragment;
    private Context mContext;
    /**
     * Pixel sizes read once per adapter and used to work out the picture grid widths.
     */
    private int mScreenWidth, mMarginToParent, mMargin60dp;
    /**
     * Written per row before the nested picture adapter is created, which keeps its own copy for
     * when its cells bind.
     */
    private int column = 0, childPicWidth = 0;

    /**
     * Activity host: mFragment stays null, so convert takes the activity branch for the follow and
     * delete buttons and sets no avatar click.
     */
    public TopicListAdapter(RxAppCompatActivity mActivity) {
        super(R.layout.item_topic_list);
        this.mContext = mActivity;
        this.mActivity = mActivity;
        mScreenWidth = DensityUtils.getScreenW(mContext);
        mMarginToParent = mContext.getResources().getDimensionPixelSize(R.dimen.margin_lr_to_parent);
        mMargin60dp = mContext.getResources().getDimensionPixelSize(R.dimen.margin_60dp);
    }

    /**
     * Fragment host: the context comes from getActivity(), so the fragment has to be attached when
     * the adapter is built.
     */
    public TopicListAdapter(RxFragment mFragment) {
        super(R.layout.item_topic_list);
        this.mContext = mFragment.getActivity();
        this.mFragment = mFragment;
        mScreenWidth = DensityUtils.getScreenW(mContext);
        mMarginToParent = mContext.getResources().getDimensionPixelSize(R.dimen.margin_lr_to_parent);
        mMargin60dp = mContext.getResources().getDimensionPixelSize(R.dimen.margin_60dp);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Topic item) {
        RecyclerView rvPics = helper.getView(R.id.item_topic_pics_recyclerView);
        ImageView imgFace = helper.getView(R.id.item_topic_faceimg);
        ImageView imgIdentity = helper.getView(R.id.item_topic_identityImg);
        TextView tvIdentityName = helper.getView(R.id.item_topic_identityName);
        TextView tvUsername = helper.getView(R.id.item_topic_name);
        Button btnFollow = helper.getView(R.id.item_topic_follow_button);
        ImageView imgDelete = helper.getView(R.id.item_topic_delete);
        ImageView imgCollect = helper.getView(R.id.item_topic_collect_img);
        TextView tvIsCollect = helper.getView(R.id.item_topic_collect_count);
        TextView tvComment = helper.getView(R.id.item_topic_comment_count);
        TextView tvShare = helper.getView(R.id.item_topic_share);

        // The counts are turned into strings because TextView.setText(int) would treat the number
        // as a string resource id.
        tvIsCollect.setText("" + item.getCollectCount());
        tvComment.setText("" + item.getCommentCount());

        // Only the activity type decides the buttons here: MyTopicActivity shows delete and hides
        // follow, OthersProfileActivity hides both, and any other activity changes neither.
        if (mActivity != null) {
            if (mActivity instanceof MyTopicActivity) {
                imgDelete.setVisibility(View.VISIBLE);
                btnFollow.setVisibility(View.GONE);
            } else if (mActivity instanceof OthersProfileActivity) {
                imgDelete.setVisibility(View.GONE);
                btnFollow.setVisibility(View.GONE);
            }
        } else {
            // The selected state and the label both show whether the current user follows this
            // topic's author, with 1 meaning following.
            if (item.getCreateBy().getIsFollowing() == 1) {
                btnFollow.setSelected(true);
                btnFollow.setText(mContext.getString(R.string.text_has_follow));
            } else {
                btnFollow.setSelected(false);
                btnFollow.setText(mContext.getString(R.string.text_not_follow));
            }
            imgDelete.setVisibility(View.GONE);
            btnFollow.setVisibility(View.VISIBLE);
            // A follow answered while this row was out of sight may have left its recycled button
            // disabled.
            btnFollow.setEnabled(true);
            // The follow button is hidden on the user's own topics; with no user info it stays
            // visible.
            if (UserManager.getInstance().getUserInfo() != null) {
                if (item.getCreateBy().getId() == UserManager.getInstance().getUserInfo().getId()) {
                    btnFollow.setVisibility(View.GONE);
                } else {
                    btnFollow.setVisibility(View.VISIBLE);
                }
            }
        }

        // When the author has no name, the numeric id is shown in its place.
        if (!TextUtils.isEmpty(item.getCreateBy().getName())) {
            tvUsername.setText(item.getCreateBy().getName());
        } else {
            tvUsername.setText("" + item.getCreateBy().getId());
        }

        // The created time is turned into a local-time string in the pattern yyyy-MM-dd HH:mm:ss,
        // parsed back to a Date, and shown as friendly relative text.
        String yearToSecond = DateTimeUtil.GTMToLocal(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.item_topic_date, DateTimeUtil.formatFriendly(DateTimeUtil.string2Date(yearToSecond)));

        ExpandableTextView tvContent = helper.getView(R.id.item_topic_content);
        if (!TextUtils.isEmpty(item.getContent())) {
            // The collapsed flag is kept on the Topic, so a row scrolled away and back opens in
            // the same state.
            tvContent.setText(item.getContent(), item.isContextCollapsed());
            tvContent.setOnClickListener(v -> {
                // The view is told the state before the toggle, and only then is the flag on the
                // item flipped, so the two stay in step.
                tvContent.onClick(item.isContextCollapsed());
                item.setContextCollapsed(!item.isContextCollapsed());
            });
        } else {
            // A recycled row shows no text and toggles nothing of the topic it showed before.
            tvContent.setText("", item.isContextCollapsed());
            tvContent.setOnClickListener(null);
        }
        // A value of 1 marks both the icon and the count as selected, so they share one selected
        // style.
        if (item.getLocalCollected() == 1) {
            imgCollect.setSelected(true);
            tvIsCollect.setSelected(true);
        } else {
            imgCollect.setSelected(false);
            tvIsCollect.setSelected(false);
        }

        //加载头像
        if (item.getCreateBy() != null && item.getCreateBy().getAvatarFile() != null) {
            if (item.getCreateBy().getAvatarFile() != null) {
                GlideUtils.loadCircleImage(mContext, item.getCreateBy().getAvatarFile().getUrl(), imgFace);
            } else {
                GlideUtils.loadImage(mContext, R.mipmap.ic_default_faceimg, imgFace);
            }
        } else {
            GlideUtils.loadImage(mContext, R.mipmap.ic_default_faceimg, imgFace);
        }

        if (item.getCreateBy() != null) {
            //加载认证信息
            if (item.getCreateBy().getVerified() == 1) {
                imgIdentity.setVisibility(View.VISIBLE);
                tvIdentityName.setVisibility(View.VISIBLE);
                imgIdentity.setImageResource(R.mipmap.ic_official);
                tvIdentityName.setText(mContext.getString(R.string.text_identity_official));
                tvIdentityName.setTextColor(ContextCompat.getColor(mContext, R.color.official_orange));
            } else if (item.getCreateBy().getBadges() != null && item.getCreateBy().getBadges().size() > 0) {
                imgIdentity.setVisibility(View.VISIBLE);
                tvIdentityName.setVisibility(View.VISIBLE);
                imgIdentity.setImageResource(R.mipmap.ic_token);
                tvIdentityName.setText(mContext.getString(R.string.text_identity_token));
                tvIdentityName.setTextColor(ContextCompat.getColor(mContext, R.color.token_blue));
            } else {
                imgIdentity.setVisibility(View.GONE);
                tvIdentityName.setVisibility(View.GONE);
            }
        } else {
            imgIdentity.setVisibility(View.GONE);
            tvIdentityName.setVisibility(View.GONE);
        }

        //加载图片
        if (!item.getId().equals(rvPics.getTag(R.id.item_topic_pics_recyclerView))) {
            if (item.getPostFiles() == null || item.getPostFiles().size() == 0) {
                rvPics.setVisibility(View.GONE);
            } else {
                rvPics.setVisibility(View.VISIBLE);
                // 1 picture gives one column, 2 or 4 give two columns (a 2×2 block for 4), and 3
                // or 5 and up give three.
                if (item.getPostFiles().size() == 1) {
                    column = 1;
                } else if (item.getPostFiles().size() == 2 || item.getPostFiles().size() == 4) {
                    column = 2;
                } else {
                    column = 3;
                }
                ViewGroup.MarginLayoutParams rvParams = (ViewGroup.MarginLayoutParams) rvPics.getLayoutParams();
                // With a 1080 px screen, 180 px for 60dp and a 45 px margin: one column is 1080 -
                // 180 - 45 = 855; three columns are 1080 - 360 - 10 = 710; two columns are (710 /
                // 3) * 2 = 472. The two- and three-column grids therefore both get 236 px cells.
                if (column == 1) {
                    rvParams.width = mScreenWidth - mMargin60dp - mMarginToParent;
                } else if (column == 2) {
                    rvParams.width = ((mScreenWidth - mMargin60dp - mMargin60dp - 10) / 3) * 2;
                } else if (column == 3) {
                    rvParams.width = mScreenWidth - mMargin60dp - mMargin60dp - 10;
                }
                // The width is handed over through this field, and the nested adapter copies it
                // when it is created just below.
                childPicWidth = rvParams.width;
                rvPics.setLayoutParams(rvParams);
                rvPics.setLayoutManager(new GridLayoutManager(mContext, column));
                // The cast expects the grid's default animator, and turning off change animations
                // stops a change notification from cross-fading its cells.
                DefaultItemAnimator animator = (DefaultItemAnimator) rvPics.getItemAnimator();
                animator.setSupportsChangeAnimations(false);

                // The nested adapter is built over the topic's own postFiles list, so each rebuild
                // binds the files of this topic.
                BaseQuickAdapter<Topic.PostFilesEntity, BaseViewHolder> picsAdapter = new BaseQuickAdapter<Topic.PostFilesEntity, BaseViewHolder>(R.layout.item_topic_pics, item.getPostFiles()) {
                    // 本行的列数和宽度，之后绑定的行不会改动
                    private final int column = TopicListAdapter.this.column, childPicWidth = TopicListAdapter.this.childPicWidth;

                    @Override
                    protected void convert(BaseViewHolder helper, Topic.PostFilesEntity filesEntity) {
                        ImageView imageView = helper.getView(R.id.item_topic_pics_img);
                        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                        //如果加载单图，按照16:9显示
                        if (column == 1) {
                            // The image uses the full grid width and a 16:9 height; dividing
                            // before multiplying truncates, so 855 gives 855 / 16 * 9 = 477.
                            imageParams.width = childPicWidth;
                            imageParams.height = (imageParams.width / 16) * 9;
                            imageView.setLayoutParams(imageParams);
                            GlideUtils.loadCornersImage(mContext, filesEntity.getUrl(), imageView);
                        } else if (column == 2) {
                            // Each cell is the grid width split evenly, so 472 / 2 = 236; the last
                            // cell of a row drops its 5 px right gap, and every cell keeps a 5 px
                            // bottom gap.
                            imageParams.width = childPicWidth / column;
                            imageParams.height = imageParams.width;
                            if (((helper.getAdapterPosition() + 1) % column) == 0) {
                                imageParams.setMargins(0, 0, 0, 5);
                            } else {
                                imageParams.setMargins(0, 0, 5, 5);
                            }
                            imageView.setLayoutParams(imageParams);
                            GlideUtils.loadImage(mContext, filesEntity.getUrl(), imageView);
                        } else if (column == 3) {
                            imageParams.width = childPicWidth / column;
                            imageParams.height = imageParams.width;
                            if (((helper.getAdapterPosition() + 1) % column) == 0) {
                                imageParams.setMargins(0, 0, 0, 5);
                            } else {
                                imageParams.setMargins(0, 0, 5, 5);
                            }
                            imageView.setLayoutParams(imageParams);
                            GlideUtils.loadImage(mContext, filesEntity.getUrl(), imageView);
                        }

                    }
                };
                rvPics.setAdapter(picsAdapter);
                // A tap collects every picture URL of the topic and opens the viewer at the tapped
                // index, passed as the imageList and position extras.
                picsAdapter.setOnItemClickListener((adapter, view, childPos) -> {
                    ArrayList<String> imageList = new ArrayList<>();
                    for (Topic.PostFilesEntity filesEntity : item.getPostFiles()) {
                        imageList.add(filesEntity.getUrl());
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageShowActivity.class);
                    intent.putStringArrayListExtra("imageList", imageList);
                    intent.putExtra("position", childPos);
                    mContext.startActivity(intent);
                });
            }
            // The id is recorded even when the topic has no pictures, so a later bind of the same
            // topic skips this whole block.
            rvPics.setTag(R.id.item_topic_pics_recyclerView, item.getId());
        }

        //点击头像
        if (mFragment != null) {
            imgFace.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setClass(mContext, OthersProfileActivity.class);
                intent.putExtra("createBy", item.getCreateBy());
                mFragment.getParentFragment().startActivityForResult(intent, MyRequestCode.FROM_TOPIC_FACE);
            });
        }
        //点击评论
        tvComment.setOnClickListener(v -> {
            // A logged-in user opens comments with the count, topic id and TOPIC type; otherwise
            // the login screen opens. Either is launched from whichever host is set, so the result
            // comes back to it.
            if (UserManager.getInstance().isLogin()) {
                Intent commentIntent = new Intent(mContext, CommentListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("COUNT", item.getCommentCount());
                bundle.putString("TOPIC_ID", item.getId());
                bundle.putSerializable("TYPE", CommentType.TOPIC);
                commentIntent.putExtras(bundle);
                if (mActivity != null) {
                    mActivity.startActivityForResult(commentIntent, MyRequestCode.COMMENT);
                } else {
                    mFragment.startActivityForResult(commentIntent, MyRequestCode.COMMENT);
                }
            } else {
                if (mActivity != null) {
                    mActivity.startActivityForResult(new Intent(mContext, LoginActivity.class), MyRequestCode.LOGIN);
                } else {
                    mFragment.startActivityForResult(new Intent(mContext, LoginActivity.class), MyRequestCode.LOGIN);
                }
            }
        });

        //删除话题
        imgDelete.setOnClickListener(v -> {
            // The position is read when the button is tapped rather than at bind time, because
            // rows above may have been removed since the bind.
            showDeleteTopicTips(item.getId(), helper.getAdapterPosition());
        });

        //分享
        tvShare.setOnClickListener(v -> ShareDialog.showShareDialog(mContext, ShareType.topic, item));

        //监听关注按钮
        helper.addOnClickListener(R.id.item_topic_follow_button);
        //监听收藏点击
        helper.addOnClickListener(R.id.item_topic_collect_img);
    }

    /**
     * Set this before a delete is confirmed, or the confirmation reports nothing.
     */
    public void setAllChildClickListener(AllChildClickListener mListener) {
        this.mListener = mListener;
    }

    public interface AllChildClickListener {
        /**
         * Called after the user confirms, with the topic id and the row position read when the
         * delete button was tapped.
         */
        void deleteTopic(String topicId, int topicPosition);
    }

    private void showDeleteTopicTips(String topicId, int topicPosition) {
        // The dialog is built on mActivity, which only the activity constructor sets; the delete
        // button is shown only under MyTopicActivity, an activity host.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("是否删除?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming dismisses the dialog and then reports the deletion to the listener,
                // if one is set; cancel only dismisses.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.deleteTopic(topicId, topicPosition);
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
