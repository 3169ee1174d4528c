/*
 * One page of topics; the total count comes from the inherited pagination.
 */
package com.ixradex.market.code.topic.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

/**
 * 一页话题
 */
public class TopicListReturn extends BaseListBean {

    private List<Topic> list;

    public List<Topic> getList() {
        return list;
    }
}
