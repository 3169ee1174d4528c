/*
 * One page of news items; the total count comes from the inherited pagination.
 */
package com.ixradex.market.code.news.bean;

import com.ixradex.market.base.bean.BaseListBean;

import java.util.List;

/**
 * 一页新闻
 */
public class NewsListReturn extends BaseListBean {

    private List<News> list;

    public List<News> getList() {
        return list;
    }
}
