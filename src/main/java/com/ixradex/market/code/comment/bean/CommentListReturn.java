/*
 * One page of comments; list holds only this page, not all comments.
 */
package com.ixradex.market.code.comment.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

/**
 * 一页评论；getPagination().getCount() 是评论总数
 */
public class CommentListReturn extends BaseListBean {

    private List<Comment> list;

    public List<Comment> getList() {
        return list;
    }
}
