/*
 * Shows one comment, taken from the hosting CommentListActivity, as the top row of a bottom-sheet
 * list, followed by its replies and an input row for replying. builder() must run before show():
 * it creates the BottomSheetDialog, inflates the layout, wires the views and fills the list.
 * Sending a reply and liking or unliking a reply are handed to the Listener set through
 * setListener. sendCommentSuccess, praiseSuccess and cancelPraise then update the reply count and
 * the visible rows, using state stored earlier such as mClickPosition and mHasAddHeaderTips.
 */
package com.ixradex.market.other.custom.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.widget.CommentListActivity;
import com.ixradex.market.code.user.widget.OthersProfileActivity;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.velviro.idea.utils.DateTimeUtil;
import com.velviro.idea.utils.DensityUtils;
import com.velviro.idea.utils.LogUtils;
import com.velviro.idea.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 二级评论列表
 */

public class TwoLevelCommentListDialog implements View.OnClickListener {

    private Activity mActivity;

    /**
     * Replaced by a new instance each time showInputDialog runs; sendCommentSuccess dismisses
     * whichever instance was created last.
     */
    private CommentInputDialog mInputDialog;

    //组父类
    private Comment mComment;

    //视图
    private TextView mTvReplyCount;
    private ImageView mImgClose;
    private EditText mEdtContent;
    private ImageView mImgSend;
    private RecyclerView mRecyclerView;

    //recyclerView适配器
    private BaseQuickAdapter<Comment, BaseViewHolder> mAdapter;

    /**
     * Null until builder() runs, and set back to null on any dismissal, so show() does nothing
     * until builder() is called again.
     */
    private BottomSheetDialog mBottomSheetDialog = null;

    private Listener mListener;

    //数据参数
    private Map<String, String> mMap;

    //头部是否已添加
    private boolean mHasAddHeaderTips;

    /**
     * Counted locally: it starts at the reply list size and is incremented on each successful
     * send, not re-read from the list.
     */
    private int mCommentCount;
    /**
     * Last state reported by the bottom sheet callback, read by onSlide to tell a settling sheet
     * from one being dragged.
     */
    private int mNewState;

    /**
     * Adapter position of the last tapped like row, including header rows; it is read later by
     * praiseSuccess and cancelPraise.
     */
    private int mClickPosition;

    //子级别标识
    private String mLevel = "level_two";

    /**
     * The activity is cast to CommentListActivity, so any other Activity throws
     * ClassCastException; a null reply list gives a starting count of 0.
     */
    public TwoLevelCommentListDialog(Activity activity) {
        mActivity = activity;
        mComment = ((CommentListActivity) activity).getTwoLevelComment();
        mCommentCount = mComment.getReplyList() == null ? 0 : mComment.getReplyList().size();
    }

    public TwoLevelCommentListDialog builder() {
        // Example: a 1920 px screen with a 72 px status bar gives 1848 px. This is used as the
        // peek height, so the sheet opens almost full screen.
        int dialogHeight = DensityUtils.getScreenH(mActivity) - StatusBarUtils.getStatusBarHeight(mActivity);
        mBottomSheetDialog = new BottomSheetDialog(mActivity, R.style.CommonDialogStyle);
        View contentView = View.inflate(mActivity, R.layout.dialog_comment_two_level, null);

        initView(contentView);

        // setContentView wraps the content in the bottom-sheet container, so the parent read below
        // exists only after this call.
        mBottomSheetDialog.setContentView(contentView);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by any route, including a touch outside or the back key, clears the
                // field, so show() cannot reuse a closed dialog.
                mBottomSheetDialog = null;
            }
        });

        Window dialogWindow = mBottomSheetDialog.getWindow();
        //对话框位于底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置弹出或关闭的动画
        dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);
        //软键盘显示时不调整窗口
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The host activity's window also stops resizing for the keyboard, so the content behind
        // the sheet does not jump.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        final View parent = (View) contentView.getParent();
        // The behavior is attached to the container that wraps the content, not to the content
        // view itself.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        contentView.measure(0, 0);
        // 设置BottomSheetBehavior 初始高度
        behavior.setPeekHeight(dialogHeight);
        behavior.setHideable(true);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                LogUtils.e("newState  --> " + newState);
                mNewState = newState;
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                LogUtils.e("slideOffset  --> " + slideOffset);
                //松手后回落且已滑到初始高度以下时关闭
                if (mNewState == BottomSheetBehavior.STATE_SETTLING && slideOffset < -0.08) {
                    dismiss();
                }
            }
        });

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Pins the sheet container to the top centre of the CoordinatorLayout.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);

        return this;
    }

    /**
     * Order matters: the views must be found before listeners are set, and the adapter must exist
     * before onRefresh adds headers to it.
     */
    private void initView(View view) {
        findViewById(view);
        setListener();
        setReplyCount();
        initRecyclerView();
        onRefresh();
    }

    private void findViewById(View view) {
        mTvReplyCount = (TextView) view.findViewById(R.id.two_level_count);
        mImgClose = (ImageView) view.findViewById(R.id.two_level_close);
        mEdtContent = (EditText) view.findViewById(R.id.comment_content);
        mImgSend = (ImageView) view.findViewById(R.id.comment_send);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void setListener() {
        mImgClose.setOnClickListener(this);
        mEdtContent.setOnClickListener(this);
        mImgSend.setOnClickListener(this);
        // Only gaining focus opens the input dialog, losing it does not.
        mEdtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showInputDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.two_level_close:
                dismiss();
                break;

            case R.id.comment_content:
                showInputDialog();
                break;

            case R.id.comment_send:
                // TextUtils.isEmpty treats only null or zero length as empty, so text made only of
                // spaces is still sent.
                if (TextUtils.isEmpty(getCommentContent())) {
                    ToastUtils.showToast(R.string.tips_comment_null);
                } else {
                    mMap = new HashMap<>();
                    mMap.put("content", getCommentContent());
                    mMap.put("parentId", mComment.getId());
                    mMap.put("level", mLevel);
                    // mListener must be set through setListener before a send, or this call fails.
                    mListener.sendComment(mMap);
                }
                break;
        }
    }

    private void setReplyCount() {
        // Example: a count of 0 shows 暂无回复, and a count of 3 shows 3条回复.
        mTvReplyCount.setText(mCommentCount == 0 ? "暂无回复" : mCommentCount + "条回复");
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Binds each reply row; header rows are inflated separately in getHeaderView and are not
        // bound here.
        mAdapter = new BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment_list) {
            @Override
            protected void convert(final BaseViewHolder helper, final Comment item) {
                ImageView imgFace = helper.getView(R.id.item_comment_list_faceImg);
                TextView tvDate = helper.getView(R.id.item_comment_list_date);
                TextView tvPraiseCount = helper.getView(R.id.item_comment_list_praiseCount);
                LinearLayout llPraise = helper.getView(R.id.item_comment_list_praise);
                ImageView imgPraise = helper.getView(R.id.item_comment_list_praiseImg);

                // When the creator's name is empty, the creator's id is shown instead; no creator
                // shows no name.
                helper.setText(R.id.item_comment_list_name, item.getCreateBy() == null ? "" : TextUtils.isEmpty(item.getCreateBy().getName()) ? item.getCreateBy().getId() + "" : item.getCreateBy().getName())
                        .setText(R.id.item_comment_list_content, item.getContent());
                // The creation time is converted from GMT to a local string, parsed back into a
                // Date, then shown as relative text.
                String yearToSecond = DateTimeUtil.GTMToLocal(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
                Date date = DateTimeUtil.string2Date(yearToSecond);
                tvDate.setText(DateTimeUtil.formatFriendly(date));
                tvPraiseCount.setText(item.getLikeCount() + "");

                if (item.getCreateBy() != null && item.getCreateBy().getAvatarFile() != null) {
                    //防止加载同一张图闪烁
                    if (!item.getCreateBy().getAvatarFile().getUrl().equals(imgFace.getTag(R.id.item_comment_list_faceImg))) {
                        GlideUtils.loadCircleImage(mActivity, item.getCreateBy().getAvatarFile() == null ? "" : item.getCreateBy().getAvatarFile().getUrl(), imgFace);
                        imgFace.setTag(R.id.item_comment_list_faceImg, item.getCreateBy().getAvatarFile().getUrl());
                    }
                } else {
                    imgFace.setImageResource(R.mipmap.ic_default_faceimg);
                }

                // Only the value 1 shows the liked style; every other value shows the gray,
                // unliked style.
                if (item.getIsLiked() == 1) {
                    tvPraiseCount.setTextColor(mContext.getResources().getColor(R.color.orange));
                    imgPraise.setImageResource(R.mipmap.ic_comment_praise);
                } else {
                    tvPraiseCount.setTextColor(mContext.getResources().getColor(R.color.gray));
                    imgPraise.setImageResource(R.mipmap.ic_comment_unpraise);
                }

                imgFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reply without a creator has no profile to open, so the tap is ignored.
                        if (item.getCreateBy() == null) return;
                        Intent intent = new Intent();
                        intent.setClass(mActivity, OthersProfileActivity.class);
                        intent.putExtra("createBy", item.getCreateBy());
                        mActivity.startActivity(intent);
                    }
                });

                llPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored position counts header rows, and praiseSuccess and
                        // cancelPraise subtract the header count to find the data item.
                        mClickPosition = helper.getAdapterPosition();
                        // A value of 0 sends a like, and any other value sends a cancel.
                        if (item.getIsLiked() == 0) {
                            mListener.praiseComment(item.getId(), mLevel);
                        } else {
                            mListener.cancelPraiseComment(item.getId(), mLevel);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Hides the keyboard of the inline field, then opens a CommentInputDialog prefilled with the
     * current inline text.
     */
    private void showInputDialog() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);
        mInputDialog = new CommentInputDialog(mActivity, getCommentContent()).builder();
        mInputDialog.setInputListener(new CommentInputDialog.InputListener() {
            @Override
            public void sendComment(String inputText) {
                // Empty text from the input dialog is dropped without a toast, unlike the inline
                // send button.
                if (!TextUtils.isEmpty(inputText)) {
                    mMap = new HashMap<>();
                    mMap.put("content", inputText);
                    mMap.put("parentId", mComment.getId());
                    mMap.put("level", mLevel);
                    mListener.sendComment(mMap);
                }
            }

            @Override
            public void editChange(String inputText) {
                // Mirrors every edit back into the inline field with the cursor at the end, so the
                // draft survives if the input dialog closes without sending.
                mEdtContent.setText(inputText);
                mEdtContent.setSelection(inputText.length());
            }
        });

        mInputDialog.show();
    }

    /**
     * The parent comment header is always added. The tips header and the data are added only when
     * replies exist, so an empty reply list leaves just the parent row.
     */
    private void onRefresh() {
        mAdapter.addHeaderView(getHeaderView(0), 0);
        if (mComment.getReplyList() != null && mComment.getReplyList().size() != 0) {
            mAdapter.addHeaderView(getHeaderView(1), 1);
            mAdapter.setNewData(mComment.getReplyList());
            mHasAddHeaderTips = true;
        }
    }

    private View getHeaderView(int position) {
        View view;
        // Position 0 builds the parent comment row; any other value builds the tips row.
        if (position == 0) {
            //设置二级评论列表头
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_comment_list, (ViewGroup) mRecyclerView.getParent(), false);
            ImageView imgFace = view.findViewById(R.id.item_comment_list_faceImg);
            TextView tvDate = view.findViewById(R.id.item_comment_list_date);
            TextView tvName = view.findViewById(R.id.item_comment_list_name);
            TextView tvContent = view.findViewById(R.id.item_comment_list_content);
            LinearLayout llPraise = view.findViewById(R.id.item_comment_list_praise);
            // The like control is hidden on the parent row, so like actions apply only to replies.
            llPraise.setVisibility(View.GONE);
            // With no creator, the avatar keeps whatever the layout defines, and the name is set
            // to an empty string below.
            if (mComment.getCreateBy() != null) {
                if (mComment.getCreateBy().getAvatarFile() != null) {
                    if (!mComment.getCreateBy().getAvatarFile().getUrl().equals(imgFace.getTag(R.id.item_comment_list_faceImg))) {
                        GlideUtils.loadCircleImage(mActivity, mComment.getCreateBy().getAvatarFile() == null ? "" : mComment.getCreateBy().getAvatarFile().getUrl(), imgFace);
                    }
                } else {
                    imgFace.setImageResource(R.mipmap.ic_default_faceimg);
                }
            }
            tvName.setText(mComment.getCreateBy() == null ? "" : TextUtils.isEmpty(mComment.getCreateBy().getName()) ? mComment.getCreateBy().getId() + "" : mComment.getCreateBy().getName());
            tvContent.setText(mComment.getContent());
            String yearToSecond = DateTimeUtil.GTMToLocal(mComment.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
            Date date = DateTimeUtil.string2Date(yearToSecond);
            tvDate.setText(DateTimeUtil.formatFriendly(date));
            imgFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mComment.getCreateBy() == null) return;
                    Intent intent = new Intent();
                    intent.setClass(mActivity, OthersProfileActivity.class);
                    intent.putExtra("createBy", mComment.getCreateBy());
                    mActivity.startActivity(intent);
                }
            });
        } else {//设置列表头中提示
            // Inflated with attachToRoot false, so the adapter alone places this header.
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_comment_all_tips, (ViewGroup) mRecyclerView.getParent(), false);
        }
        return view;
    }

    private String getCommentContent() {
        return mEdtContent.getText().toString();
    }

    /**
     * Returns null before builder() runs or after the dialog is dismissed.
     */
    public BottomSheetDialog getDialog() {
        return mBottomSheetDialog;
    }

    /**
     * 显示底部弹框
     */
    public void show() {
        // Does nothing before builder() runs, after a dismissal, or while the dialog is already
        // showing.
        if (mBottomSheetDialog != null && !mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.show();
        }
    }

    /**
     * 关闭底部弹框
     */
    public void dismiss() {
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
            // Clearing the field means show() does nothing until builder() is called again.
            mBottomSheetDialog = null;
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Adds no item itself; the list re-binds to whatever mComment's reply list holds, while the
     * count is simply incremented.
     */
    public void sendCommentSuccess() {
        mCommentCount++;
        setReplyCount();

        // When the dialog opened with no replies, the first successful send attaches the tips
        // header at index 1 and binds the reply list.
        if (!mHasAddHeaderTips) {
            mAdapter.addHeaderView(getHeaderView(1), 1);
            mAdapter.setNewData(mComment.getReplyList());
            mHasAddHeaderTips = true;
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Closes the input dialog and clears the inline draft so the next reply starts empty.
        mInputDialog.dismiss();
        mEdtContent.setText("");
    }

    public void praiseSuccess() {
        // Example: with two header rows, a tap at adapter position 3 maps to item 1. Its like
        // count rises by 1, it is marked liked, and row 3 is re-bound.
        mAdapter.getItem(mClickPosition - mAdapter.getHeaderLayoutCount()).setLikeCount(mAdapter.getItem(mClickPosition - mAdapter.getHeaderLayoutCount()).getLikeCount() + 1);
        mAdapter.getItem(mClickPosition - mAdapter.getHeaderLayoutCount()).setIsLiked(1);
        mAdapter.notifyItemChanged(mClickPosition);
    }

    /**
     * The reverse of praiseSuccess: it lowers the like count of the same row by 1 and marks it
     * unliked.
     */
    public void cancelPraise() {
        mAdapter.getItem(mClickPosition - mAdapter.getHeaderLayoutCount()).setLikeCount(mAdapter.getItem(mClickPosition - mAdapter.getHeaderLayoutCount()).getLikeCount() - 1);
        mAdapter.getItem(mClickPosition - mAdapter.getHeaderLayoutCount()).setIsLiked(0);
        mAdapter.notifyItemChanged(mClickPosition);
    }


    /**
     * 与Activity交互
     */
    public interface Listener {

        /**
         * 发送评论
         */
        void sendComment(Map<String, String> map);

        /**
         * 点赞
         */
        void praiseComment(String id, String level);

        /**
         * 取消点赞
         */
        void cancelPraiseComment(String id, String level);
    }
}
