/*
 * Comment entity filled from the server reply; replies use the same type, so each one has the same
 * fields as a top-level comment.
 */
package com.ixradex.market.code.comment.bean;

import com.ixradex.market.code.user.bean.CreateBy;

import java.util.List;

/**
 * 评论实体；一级评论带着它的回复列表
 */
public class Comment {

    private String id;
    private String content;
    private String createdAt;
    /**
     * Same author type as other content; settable so the author can be filled in or replaced after
     * parsing.
     */
    private CreateBy createBy;
    private int likeCount;
    //0：未点赞，1：已点赞
    private int isLiked;
    /**
     * Null when the reply carries no replies, since nothing initialises it.
     */
    private List<Comment> replyList;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public CreateBy getCreateBy() {
        return createBy;
    }

    public void setCreateBy(CreateBy createBy) {
        this.createBy = createBy;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Settable together with isLiked, so a like or unlike can be shown without reloading the
     * comment.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public List<Comment> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Comment> replyList) {
        this.replyList = replyList;
    }
}
