/*
 * Shows the comments of one news item or topic, chosen by the TYPE extra, with paging, a text box
 * that opens an input dialog, per-comment likes and a dialog for a comment's replies. Every
 * request goes through CommentPresenter, which calls back into the View methods here. Those
 * callbacks rely on fields set before the request: mIsRefreshing tells a reload from a next page,
 * and mClickPosition finds the row that a like or reply targets. The level "level_one" marks
 * top-level actions, and any other level is routed to the reply dialog. The first load in initData
 * depends on mType and the ids read in initView.
 */
package com.ixradex.market.code.comment.widget;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.bean.CommentListReturn;
import com.ixradex.market.code.comment.bean.CommentType;
import com.ixradex.market.code.comment.contract.CommentContract;
import com.ixradex.market.code.comment.presenter.CommentPresenter;
import com.ixradex.market.code.user.bean.AvatarFile;
import com.ixradex.market.code.user.bean.CreateBy;
import com.ixradex.market.code.user.widget.OthersProfileActivity;
import com.ixradex.market.other.custom.dialog.CommentInputDialog;
import com.ixradex.market.other.custom.dialog.TwoLevelCommentListDialog;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.utils.DateTimeUtil;
import com.velviro.idea.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 评论页面
 */
public class CommentListActivity extends BaseActivity implements CommentContract.View, BaseQuickAdapter.RequestLoadMoreListener {

    //此页面标题
    private TextView mTvCount;
    private ImageView mImgClose;

    //此页面评论输入框
    private EditText mEdtContent;
    private ImageView mImgSend;

    //评论列表
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter mAdapter;

    //弹出评论框
    private CommentInputDialog mInputDialog;
    //二级评论框
    private TwoLevelCommentListDialog mTwoLevelDialog;

    //presenter层
    private CommentPresenter mPresenter = new CommentPresenter(this, this);
    /**
     * Which list this screen shows, read from the extras in getBundleData; every branch below
     * treats NEWS as news and any other value as a topic.
     */
    private CommentType mType;
    /**
     * Level sent with comments and likes made on the main list; the callbacks compare the returned
     * level to it to decide whether the main list or the reply dialog is updated.
     */
    private String mLevel = "level_one"; //一级评论类型

    //评论数量
    private Map<String, String> mMap;
    private String mNewsId, mTopicId;
    /**
     * Total shown in the title; seeded from the COUNT extra and replaced by the server's
     * pagination count after each list response.
     */
    private int mCommentCount;

    //是否第一次加载
    private boolean mHasLoadOnce;
    //分页
    private boolean mIsRefreshing;
    /**
     * Last page handled by addCommentList; it is reset to 1 on reload, and load-more asks for the
     * page after it.
     */
    private int mPageIndex = 1;
    /**
     * Adapter row targeted by the latest like or reply dialog; the success callbacks read it when
     * the response arrives, so they act on whichever row was set last.
     */
    private int mClickPosition; //点击评论的position

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void findViewById() {
        mTvCount = $(R.id.first_comment_list_count);
        mImgClose = $(R.id.first_comment_list_close);
        mEdtContent = $(R.id.comment_content);
        mImgSend = $(R.id.comment_send);
        mRecyclerView = $(R.id.recyclerView);
    }

    @Override
    protected void setListener() {
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //评论
        mImgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing; the form map carries the content and the top-level
                // marker, which the presenter hands back to commentSuccess.
                if (!TextUtils.isEmpty(getCommentContent())) {
                    mMap = new HashMap<>();
                    mMap.put("content", getCommentContent());
                    mMap.put("level", mLevel);
                    if (mType.equals(CommentType.NEWS)) { //新闻评论
                        mPresenter.commentNews(mNewsId, mMap);
                    } else { //活动评论
                        mPresenter.commentTopic(mTopicId, mMap);
                    }
                }
            }
        });


        //点击弹出评论框
        mEdtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        //焦点改变监听
        mEdtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A first tap may give the box focus without reporting a click, so gaining focus
                // also opens the dialog.
                if (hasFocus) showInputDialog();
            }
        });
    }

    /**
     * Requires extras with a TYPE entry holding a CommentType; NEWS reads NEWS_ID, TOPIC reads
     * TOPIC_ID, and any other type leaves both ids null.
     */
    private void getBundleData() {
        mType = (CommentType) getIntent().getExtras().get("TYPE");
        mCommentCount = getIntent().getExtras().getInt("COUNT");

        if (mType.equals(CommentType.NEWS)) mNewsId = getIntent().getExtras().getString("NEWS_ID");
        else if (mType.equals(CommentType.TOPIC))
            mTopicId = getIntent().getExtras().getString("TOPIC_ID");
    }

    @Override
    protected void initView() {
        getBundleData();

        setCommentCount();

        initRecyclerView();
    }

    @Override
    protected void initData() {
        onRefresh();
    }

    private void setCommentCount() {
        // With a count of 12 the title reads 全部评论(12).
        mTvCount.setText(("全部评论(" + mCommentCount + ")"));
    }

    // 初始化评论列表
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment_list) {
            @Override
            protected void convert(final BaseViewHolder helper, final Comment item) {
                //Views
                ImageView imgFace = helper.getView(R.id.item_comment_list_faceImg);
                TextView tvDate = helper.getView(R.id.item_comment_list_date);
                final TextView tvPraiseCount = helper.getView(R.id.item_comment_list_praiseCount);
                LinearLayout llPraise = helper.getView(R.id.item_comment_list_praise);
                final ImageView imgPraise = helper.getView(R.id.item_comment_list_praiseImg);
                final Button btnToChild = helper.getView(R.id.item_comment_list_toChild);

                //查看回复按钮是否显示
                btnToChild.setVisibility(item.getReplyList() == null || item.getReplyList().size() == 0 ? View.GONE : View.VISIBLE);

                //加载头像
                if (item.getCreateBy() != null && item.getCreateBy().getAvatarFile() != null) {
                    // The URL is kept as a tag on the view so a reused row already showing this
                    // avatar is not loaded again; binding the same comment a second time skips the
                    // Glide call.
                    if (!item.getCreateBy().getAvatarFile().getUrl().equals(imgFace.getTag(R.id.item_comment_list_faceImg))) {
                        GlideUtils.loadCircleImage(CommentListActivity.this,
                                item.getCreateBy().getAvatarFile().getUrl(), imgFace);
                        imgFace.setTag(R.id.item_comment_list_faceImg, item.getCreateBy().getAvatarFile().getUrl());
                    }
                } else {
                    // Clearing the tag makes the next comment with an avatar load it instead of
                    // matching a stale URL.
                    imgFace.setImageResource(R.mipmap.ic_default_faceimg);
                    imgFace.setTag(R.id.item_comment_list_faceImg, null);
                }

                //名称（没有发布者时为空）
                helper.setText(R.id.item_comment_list_name, item.getCreateBy() == null ? "" : TextUtils.isEmpty(item.getCreateBy().getName()) ? ("" + item.getCreateBy().getId()) : item.getCreateBy().getName());
                //评论内容
                helper.setText(R.id.item_comment_list_content, item.getContent());

                //点赞数
                tvPraiseCount.setText("" + item.getLikeCount());

                //时间
                String time = DateTimeUtil.GTMToLocal(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
                Date date = DateTimeUtil.string2Date(time);
                tvDate.setText(DateTimeUtil.formatFriendly(date));

                //子评论
                if (item.getReplyList() != null && item.getReplyList().size() > 0) {
                    // With 3 replies the button reads 查看全部3条评论 >.
                    btnToChild.setText("查看全部" + item.getReplyList().size() + "条评论 >");
                    btnToChild.setVisibility(View.VISIBLE);
                }
                // An isLiked of 0 means not liked; any other value shows the liked colour and
                // icon, and the same flag decides below whether a tap likes or unlikes.
                if (item.getIsLiked() == 0) {
                    tvPraiseCount.setTextColor(getResources().getColor(R.color.gray));
                    imgPraise.setImageResource(R.mipmap.ic_comment_unpraise);
                } else {
                    tvPraiseCount.setTextColor(getResources().getColor(R.color.orange));
                    imgPraise.setImageResource(R.mipmap.ic_comment_praise);
                }

                //头像点击监听
                imgFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A comment without an author has no profile to open.
                        if (item.getCreateBy() == null) return;
                        Intent intent = new Intent();
                        intent.setClass(CommentListActivity.this, OthersProfileActivity.class);
                        intent.putExtra("createBy", item.getCreateBy());
                        startActivity(intent);
                    }
                });

                //评论点赞 与 取消赞
                llPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before the request so praiseSuccess or cancelPraiseSuccess can
                        // update this row's count and flag when the response returns.
                        mClickPosition = helper.getAdapterPosition();
                        if (item.getIsLiked() == 0) {
                            if (mType.equals(CommentType.NEWS)) { //新闻评论
                                mPresenter.praiseNewsComment(item.getId(), mLevel);
                            } else { //活动评论
                                mPresenter.praiseTopicComment(item.getId(), mLevel);
                            }
                        } else {
                            if (mType.equals(CommentType.NEWS)) {
                                mPresenter.cancelPraiseNewsComment(item.getId(), mLevel);
                            } else {
                                mPresenter.cancelPraiseTopicComment(item.getId(), mLevel);
                            }
                        }
                    }
                });

                //查看子评论
                btnToChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's current adapter position rather than one captured at
                        // bind time, so rows inserted above it do not shift the target.
                        showTowLevelDialog(helper.getAdapterPosition());
                    }
                });
            }
        };

        //点击某条评论
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping anywhere on a row opens the same reply dialog as its reply button.
                showTowLevelDialog(position);
            }
        });

        // The loading layout fills the list until the first response replaces it with content, the
        // empty layout or the error layout.
        mAdapter.setEmptyView(R.layout.loading_layout_loading, mRecyclerView);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.openLoadAnimation();
        mRecyclerView.setAdapter(mAdapter);
    }

    //评论输入框
    private void showInputDialog() {
        // The dialog is prefilled with the box's current text, and its edits are mirrored back
        // into the box through editChange.
        mInputDialog = new CommentInputDialog(this, getCommentContent()).builder();
        mInputDialog.setInputListener(new CommentInputDialog.InputListener() {
            @Override
            public void sendComment(String inputText) {
                if (!TextUtils.isEmpty(inputText)) {
                    mMap = new HashMap<>();
                    mMap.put("content", inputText);
                    mMap.put("level", mLevel);
                    if (mType.equals(CommentType.NEWS)) { //新闻评论
                        mPresenter.commentNews(mNewsId, mMap);
                    } else { //活动评论
                        mPresenter.commentTopic(mTopicId, mMap);
                    }
                }
            }

            @Override
            public void editChange(String inputText) {
                //光标始终显示在输入文字后面
                mEdtContent.setText(inputText);
                // Keeps the cursor after the last character of the mirrored text.
                mEdtContent.setSelection(inputText.length());
            }
        });
        mInputDialog.show();
    }

    //点击某条评论--查看详情以及回复 —— 页面
    private void showTowLevelDialog(final int position) {
        // Recorded so getTwoLevelComment and the success callbacks find the parent comment of this
        // dialog's replies and likes.
        mClickPosition = position;
        mTwoLevelDialog = new TwoLevelCommentListDialog(this).builder();
        mTwoLevelDialog.setListener(new TwoLevelCommentListDialog.Listener() {
            @Override
            public void sendComment(Map<String, String> map) {
                if (mType.equals(CommentType.NEWS)) { //新闻评论
                    mPresenter.commentNews(mNewsId, map);
                } else { //活动评论
                    mPresenter.commentTopic(mTopicId, map);
                }
            }

            @Override
            public void praiseComment(String commentId, String level) {
                if (mType.equals(CommentType.NEWS)) {
                    mPresenter.praiseNewsComment(commentId, level);
                } else {
                    mPresenter.praiseTopicComment(commentId, level);
                }
            }

            @Override
            public void cancelPraiseComment(String commentId, String level) {
                if (mType.equals(CommentType.NEWS)) {
                    mPresenter.cancelPraiseNewsComment(commentId, level);
                } else {
                    mPresenter.cancelPraiseTopicComment(commentId, level);
                }
            }

        });
        mTwoLevelDialog.show();
    }

    //刷新
    private void onRefresh() {
        //分页
        mIsRefreshing = true;

        if (mType.equals(CommentType.NEWS)) {
            mPresenter.getNesComments(mNewsId, 1);
        } else {
            mPresenter.getTopicComments(mTopicId, 1);
        }
    }

    //加载更多
    @Override
    public void onLoadMoreRequested() {
        //分页
        mIsRefreshing = false;

        if (mType.equals(CommentType.NEWS)) {
            mPresenter.getNesComments(mNewsId, mPageIndex + 1);
        } else {
            mPresenter.getTopicComments(mTopicId, mPageIndex + 1);
        }
    }

    // 初始化评论列表
    @Override
    public void addCommentList(CommentListReturn data) {
        // Reload: an empty or missing list swaps in the empty layout; otherwise the data replaces
        // the adapter's contents and load-more is turned off when the first page does not fill the
        // screen.
        if (mIsRefreshing) {
            if (data == null || data.getList() == null || data.getList().size() == 0) {
                //空视图
                mAdapter.setEmptyView(R.layout.loading_layout_empty, mRecyclerView);
            } else {
                mAdapter.setNewData(data.getList());
                mAdapter.disableLoadMoreIfNotFullPage(mRecyclerView);
            }
            mPageIndex = 1;
            mHasLoadOnce = true;
        } else {
            // Next page: an empty result ends paging and stops further load-more requests;
            // otherwise the rows are appended and the load-more footer is reset.
            if (data == null || data.getList() == null || data.getList().size() == 0) {
                mAdapter.loadMoreEnd();
                mAdapter.setEnableLoadMore(false);
            } else {
                mAdapter.addData(data.getList());
                mAdapter.loadMoreComplete();
            }
            // Advanced for every load-more response, empty or not.
            mPageIndex++;
        }
        if (data != null) {
            // The server's count overrides the local count after each list response, which
            // requires the response to carry pagination.
            mCommentCount = data.getPagination().getCount();
            setCommentCount();
        }
    }

    @Override
    public void commentSuccess(String level, Comment comment) {
        ToastUtils.showToast("评论成功");
        // The returned comment is given the current user as author here, so the new row can show a
        // name and avatar; the avatar URL is empty when the user has no avatar file.
        CreateBy createBy = new CreateBy(); //此次回复 createBy
        createBy.setId(UserManager.getInstance().getUserInfo().getId());
        createBy.setName(UserManager.getInstance().getUserInfo().getName());
        AvatarFile avatarFile = new AvatarFile();
        avatarFile.setUrl(UserManager.getInstance().getUserInfo().getAvatarFile() == null ?
                "" : UserManager.getInstance().getUserInfo().getAvatarFile().getUrl());
        createBy.setAvatarFile(avatarFile);
        comment.setCreateBy(createBy);

        // A top-level comment raises the count by one, goes to the top of the list, closes the
        // input dialog and clears the box.
        if (level.equals(mLevel)) { //一级评论（后面的动作：评论列表插入一条，关闭输入框）
            //评论数目
            mCommentCount++;
            setCommentCount();
            //刷新评论，关闭输入框，EditText清空
            mAdapter.addData(0, comment);
            mAdapter.notifyDataSetChanged();
            mInputDialog.dismiss();
            mEdtContent.setText("");

        } else { //二级评论（后面的动作：二级评论列表+一条，二级评论弹窗恢复初始状态）
            // A reply is added to the front of the parent comment at mClickPosition, creating its
            // reply list if needed; rebinding that row updates its button, for example from
            // 查看全部2条评论 to 查看全部3条评论.
            if (getTwoLevelComment().getReplyList() == null)
                getTwoLevelComment().setReplyList(new ArrayList<Comment>());
            getTwoLevelComment().getReplyList().add(0, comment);

            mTwoLevelDialog.sendCommentSuccess();//恢复弹出二级弹窗初始状态

            //刷新评论数
            mAdapter.notifyItemChanged(mClickPosition);
        }
    }

    //赞评论 成功
    @Override
    public void praiseSuccess(String level) {
        // A top-level like adds one to the row at mClickPosition and marks it liked, so 4 becomes
        // 5; any other level is applied by the reply dialog.
        if (level.equals(mLevel)) {//一级评论
            ((Comment) mAdapter.getItem(mClickPosition)).setLikeCount(((Comment) mAdapter.getItem(mClickPosition)).getLikeCount() + 1);
            ((Comment) mAdapter.getItem(mClickPosition)).setIsLiked(1);
            mAdapter.notifyItemChanged(mClickPosition);
        } else {//二级评论
            mTwoLevelDialog.praiseSuccess();
        }
    }

    //取消赞评论 成功
    @Override
    public void cancelPraiseSuccess(String level) {
        // Mirror of praiseSuccess: a top-level unlike subtracts one, so 5 becomes 4, and clears
        // the liked flag.
        if (level.equals(mLevel)) { //一级评论
            ((Comment) mAdapter.getItem(mClickPosition)).setLikeCount(((Comment) mAdapter.getItem(mClickPosition)).getLikeCount() - 1);
            ((Comment) mAdapter.getItem(mClickPosition)).setIsLiked(0);
            mAdapter.notifyItemChanged(mClickPosition);
        } else { //二级评论
            mTwoLevelDialog.cancelPraise();
        }
    }

    //评论请求失败
    @Override
    public void onFailure(CommentType type, Throwable throwable) {
        // Only list loads change the UI: a failed reload shows an error view whose retry button
        // reloads, and a failed next page marks the load-more footer failed; comment and like
        // failures match no case and do nothing here.
        switch (type) {
            case NEWS:
            case TOPIC:
                if (mIsRefreshing) {
                    mAdapter.setEmptyView(R.layout.loading_layout_error, mRecyclerView);
                    mAdapter.getEmptyView().findViewById(R.id.retry_button)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRefresh();
                                }
                            });
                } else {
                    mAdapter.loadMoreFail();
                }
                break;
        }
    }

    //获取评论内容
    @Override
    public String getCommentContent() {
        return mEdtContent.getText().toString();
    }

    //获取此二级评论
    public Comment getTwoLevelComment() {
        // Parent comment for the open reply dialog; relies on mClickPosition, which was last set
        // when a reply dialog opened or a row's like was tapped.
        return ((Comment) mAdapter.getItem(mClickPosition));
    }
}
