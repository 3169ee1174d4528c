/*
 * Defines the two sides of the comment screen: the presenter sends requests for comment lists, new
 * comments and likes, and reports each outcome back through the view's callbacks. A level string
 * given to a presenter call comes back unchanged in the matching view callback, so the view can
 * tell which list the result belongs to.
 */
package com.ixradex.market.code.comment.contract;

import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.bean.CommentListReturn;
import com.ixradex.market.code.comment.bean.CommentType;

import java.util.Map;

/**
 * 评论的契约类，管理Presenter与View
 */

public interface CommentContract {

    /**
     * Callbacks the presenter invokes when a request finishes; each level argument is the one
     * supplied with the request.
     */
    interface View {

        // 初始化评论列表
        void addCommentList(CommentListReturn data);

        // 评论成功
        void commentSuccess(String level, Comment comment);

        // 点赞成功
        void praiseSuccess(String level);

        // 取消赞成功
        void cancelPraiseSuccess(String level);

        // 请求失败
        void onFailure(CommentType type, Throwable throwable);

        // 获取评论内容
        String getCommentContent();
    }

    interface Presenter {

        // 初始化（新闻）评论列表
        void getNesComments(String newsId, int pageIndex);

        // 初始化（活动）评论列表
        void getTopicComments(String topicId, int pageIndex);

        // 发表新闻（论坛）评论
        void commentNews(String newsId, Map<String, String> map);

        // 发表活动评论
        void commentTopic(String topicId, Map<String, String> map);

        // 赞新闻评论
        void praiseNewsComment(String commentId, String level);

        // 取消赞新闻评论
        void cancelPraiseNewsComment(String commentId, String level);

        // 赞活动评论
        void praiseTopicComment(String commentId, String level);

        // 取消赞活动评论
        void cancelPraiseTopicComment(String commentId, String level);

    }

}
