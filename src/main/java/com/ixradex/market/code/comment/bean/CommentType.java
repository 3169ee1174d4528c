package com.ixradex.market.code.comment.bean;

import java.io.Serializable;

/**
 * 评论的类型
 */
public enum CommentType implements Serializable {
    /**
     * Also tags failures: NEWS and TOPIC mark list loads, the other three mark comment and praise
     * actions.
     */
    NEWS,                   //热点新闻（论坛）
    TOPIC,                  //活动
    COMMENT,                //评论
    PRAISE_COMMENT,         //赞评论
    CANCEL_PRAISE_COMMENT   //取消赞评论
}
