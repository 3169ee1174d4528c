/*
 * Fills one list row per News item and turns taps on it into actions. The bullish and bearish
 * buttons map the item's current voteType to the value passed to AllChildClickListener. The
 * fragment given to the constructor supplies the Context used for colours, strings and intents. It
 * also starts LoginActivity and CommentListActivity for a result, so those results come back to
 * that fragment. Collapse state is stored on each News item rather than on the row, because rows
 * are reused.
 */
package com.ixradex.market.code.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.comment.bean.CommentType;
import com.ixradex.market.code.comment.widget.CommentListActivity;
import com.ixradex.market.code.news.bean.News;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.custom.ExpandableTextView;
import com.ixradex.market.other.custom.dialog.ShareDialog;
import com.ixradex.market.other.custom.dialog.ShareType;
import com.ixradex.market.other.utils.user.UserManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Binds each News to an item_news_list row. Vote taps are forwarded to AllChildClickListener with
 * the value to send, a comment tap opens the item's comments, and a share tap opens ShareDialog for
 * the item.
 */
public class NewsListAdapter extends BaseQuickAdapter<News, BaseViewHolder> {
    /**
     * Taken once from the fragment's activity in the constructor and used for colours, strings and
     * intents.
     */
    private Context                                 mContext;
    /**
     * Null until setAllChildClickListener is called; while null, a logged-in user's vote taps do
     * nothing.
     */
    private AllChildClickListener                   mListener;
    private RxFragment mFragment;

    public NewsListAdapter(RxFragment fragment) {
        super(R.layout.item_news_list);
        mContext = fragment.getActivity();
        mFragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder helper, News item) {
        ExpandableTextView tvContent = helper.getView(R.id.item_news_expandable_textView);
        RatingBar ratingBar = helper.getView(R.id.item_news_ratingBar);
        ratingBar.setRating(item.getLevel());
        TextView tvTitle = helper.getView(R.id.item_news_title);

        TextView tvSeeMore = helper.getView(R.id.item_news_see_more);
        TextView tvSeeEmpty = helper.getView(R.id.item_news_see_empty);
        TextView tvShare = helper.getView(R.id.item_news_share_count);
        TextView tvComment = helper.getView(R.id.item_news_comment_count);
        tvComment.setText("" + item.getCommentCount());
        if (!TextUtils.isEmpty(item.getDetail())) {
            // The collapsed flag comes from the item, not the view, so an expanded row stays
            // expanded after scrolling away and back.
            tvContent.setText(item.getDetail(), item.isContextCollapsed());
            tvContent.setOnClickListener(v -> {
                // The view is told the state before the toggle, and only then is the stored flag
                // flipped; reversing these two lines would pass the new state instead.
                tvContent.onClick(item.isContextCollapsed());
                item.setContextCollapsed(!item.isContextCollapsed());
            });
        } else {
            // A recycled row drops the previous item's text and toggle.
            tvContent.setText("");
            tvContent.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            tvTitle.setText(item.getTitle());
        } else {
            tvTitle.setText("");
        }
        // Level 5 items are drawn in red. Other levels get the normal colours back explicitly,
        // since a reused row may still be red.
        if (item.getLevel() == 5) {
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.news_five_stars_red));
            tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.news_five_stars_red));
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.deep_gray));
        }

        helper.setText(R.id.item_news_create_date, item.getHourMinTime());
        tvSeeMore.setText(mContext.getString(R.string.text_see_more) + " " + item.getBullishCount());
        tvSeeEmpty.setText(mContext.getString(R.string.text_see_empty) + " " + item.getBearishCount());
        // Both buttons are cleared before the vote is applied, so a logged-out user sees no
        // highlight at all.
        tvSeeMore.setSelected(false);
        tvSeeEmpty.setSelected(false);

        // vote type: -1 none, 0 bearish, 1 bullish
        if (UserManager.getInstance().isLogin()) {
            if (item.getVoteType() == 0) {
                tvSeeEmpty.setSelected(true);
            } else if (item.getVoteType() == 1) {
                tvSeeMore.setSelected(true);
            }
        }

        // Bullish tap: from no vote (-1) or bearish (0) it sends 1; from bullish (1) it sends -1,
        // a cancel. Any other voteType sends nothing.
        tvSeeMore.setOnClickListener(v -> {
            if (UserManager.getInstance().isLogin()) {
                if (mListener != null) {
                    switch (item.getVoteType()) {
                        case -1:
                            // The position is read when the tap happens, not at bind time, so it
                            // reflects where the row is now.
                            mListener.seeNews(item.getId(), 1, helper.getAdapterPosition());
                            break;
                        case 0:
                            mListener.seeNews(item.getId(), 1, helper.getAdapterPosition());
                            break;
                        case 1:
                            mListener.seeNews(item.getId(), -1, helper.getAdapterPosition());
                            break;
                    }
                }
            } else {
                // Logged-out users are sent to login for a result, using the LOGIN request code.
                mFragment.startActivityForResult(new Intent(mContext, LoginActivity.class), MyRequestCode.LOGIN);
            }
        });

        // Bearish tap mirrors the bullish one: from -1 or 1 it sends 0; from 0 it sends -1, a
        // cancel.
        tvSeeEmpty.setOnClickListener(v -> {
            if (UserManager.getInstance().isLogin()) {
                if (mListener != null) {
                    switch (item.getVoteType()) {
                        case -1:
                            mListener.seeNews(item.getId(), 0, helper.getAdapterPosition());
                            break;
                        case 0:
                            mListener.seeNews(item.getId(), -1, helper.getAdapterPosition());
                            break;
                        case 1:
                            mListener.seeNews(item.getId(), 0, helper.getAdapterPosition());
                            break;
                    }
                }
            } else {
                mFragment.startActivityForResult(new Intent(mContext, LoginActivity.class), MyRequestCode.LOGIN);
            }
        });

        // Logged in, the comment count opens this item's comments; logged out, login, as a vote does.
        tvComment.setOnClickListener(v -> {
            if (UserManager.getInstance().isLogin()) {
                Intent commentIntent = new Intent(mContext, CommentListActivity.class);
                commentIntent.putExtra("TYPE", CommentType.NEWS);
                commentIntent.putExtra("NEWS_ID", item.getId());
                commentIntent.putExtra("COUNT", item.getCommentCount());
                // The COMMENT request code lets the fragment tell this result apart from a login
                // result.
                mFragment.startActivityForResult(commentIntent, MyRequestCode.COMMENT);
            } else {
                mFragment.startActivityForResult(new Intent(mContext, LoginActivity.class), MyRequestCode.LOGIN);
            }
        });

        tvShare.setOnClickListener(v -> {
            // Unlike voting and comments, sharing does not check whether the user is logged in.
            ShareDialog.showShareDialog(mContext, ShareType.news, item);
        });
    }

    /**
     * Replaces any earlier listener; passing null turns vote forwarding off.
     */
    public void setAllChildClickListener(AllChildClickListener listener) {
        mListener = listener;
    }

    public interface AllChildClickListener {
        /**
         * type is 1 for bullish, 0 for bearish and -1 to cancel; position is the row's adapter
         * position at the time of the tap.
         */
        void seeNews(String newsId, int type, int position);
    }
}
