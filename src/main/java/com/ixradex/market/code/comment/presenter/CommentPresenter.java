/*
 * Turns each contract request into a call on the shared HTTP service, subscribed through
 * RetrofitManager with the activity given at construction, and routes the result to the view.
 * Every method has the same shape: success forwards the parsed body, and an error first runs the
 * base observer's handling and then calls onFailure with a CommentType naming the kind of request.
 * News and topic variants differ only in the service endpoint they call; both comment posts report
 * COMMENT, and both like calls report PRAISE_COMMENT.
 */
package com.ixradex.market.code.comment.presenter;

import android.support.v4.app.Fragment;

import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.bean.CommentListReturn;
import com.ixradex.market.code.comment.bean.CommentType;
import com.ixradex.market.code.comment.contract.CommentContract;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.Map;

/**
 * 评论的逻辑处理类
 */

public class CommentPresenter implements CommentContract.Presenter {

    private Fragment mFragment;
    /**
     * Activity passed to RetrofitManager.with for every request; set only by the constructor.
     */
    private RxAppCompatActivity mActivity;
    private CommentContract.View mView;

    public CommentPresenter(RxAppCompatActivity activity, CommentContract.View view) {
        mActivity = activity;
        mView = view;
    }

    /**
     * Loads one page of comments on a news item; a failure is tagged NEWS so the view can tell
     * list loads apart from comment or like failures.
     */
    @Override
    public void getNesComments(String newsId, int pageIndex) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getNewsComments(newsId, pageIndex), false)
                .subscribe(new DefaultObserver<CommentListReturn>() {
            @Override
            public void onSuccess(CommentListReturn response) {
                mView.addCommentList(response);
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's error handling runs before the view is told, in every
                // request of this class.
                super.onError(e);
                mView.onFailure(CommentType.NEWS, e);
            }
        });
    }

    /**
     * Topic counterpart of getNesComments; failures are tagged TOPIC.
     */
    @Override
    public void getTopicComments(String topicId, int pageIndex) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getTopicComments(topicId, pageIndex), false)
                .subscribe(new DefaultObserver<CommentListReturn>() {
            @Override
            public void onSuccess(CommentListReturn response) {
                mView.addCommentList(response);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.TOPIC, e);
            }
        });
    }

    /**
     * Posts a news comment with the given form fields; the "level" entry of the same map is read
     * again on success and passed to commentSuccess, so callers must include it to route the new
     * comment.
     */
    @Override
    public void commentNews(String newsId, Map<String, String> map) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().commentNews(newsId, map), false)
                .subscribe(new DefaultObserver<Comment>() {
            @Override
            public void onSuccess(Comment response) {
                mView.commentSuccess(map.get("level"), response);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.COMMENT, e);
            }
        });
    }

    /**
     * Same as commentNews against the topic endpoint; failures are also tagged COMMENT.
     */
    @Override
    public void commentTopic(String topicId, Map<String, String> map) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().commentTopic(topicId, map), false)
                .subscribe(new DefaultObserver<Comment>() {
            @Override
            public void onSuccess(Comment response) {
                mView.commentSuccess(map.get("level"), response);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.COMMENT, e);
            }
        });
    }

    /**
     * Likes a comment by id; the level is not sent to the server, only carried through to the
     * callback so the view knows whether to update the top-level list or the reply dialog.
     */
    @Override
    public void praiseNewsComment(String commentId, String level) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().praiseNewsComment(commentId), false)
                .subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                mView.praiseSuccess(level);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.PRAISE_COMMENT, e);
            }
        });
    }

    /**
     * Reverses praiseNewsComment; success calls cancelPraiseSuccess with the same level, and
     * failure is tagged CANCEL_PRAISE_COMMENT.
     */
    @Override
    public void cancelPraiseNewsComment(String commentId, String level) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().cancelPraiseNewsComment(commentId), false)
                .subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                mView.cancelPraiseSuccess(level);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.CANCEL_PRAISE_COMMENT, e);
            }
        });
    }

    /**
     * Topic counterpart of praiseNewsComment, sharing its PRAISE_COMMENT failure tag.
     */
    @Override
    public void praiseTopicComment(String commentId, String level) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().praiseTopicComment(commentId), false)
                .subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                mView.praiseSuccess(level);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.PRAISE_COMMENT, e);
            }
        });
    }

    /**
     * Topic counterpart of cancelPraiseNewsComment.
     */
    @Override
    public void cancelPraiseTopicComment(String commentId, String level) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().cancelPraiseTopicComment(commentId), false)
                .subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                mView.cancelPraiseSuccess(level);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.onFailure(CommentType.CANCEL_PRAISE_COMMENT, e);
            }
        });
    }
}
