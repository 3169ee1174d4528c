/*
 * One news category, an id paired with its display name.
 */
package com.ixradex.market.code.news.bean;

/**
 * 新闻分类
 */
public class NewsClassify {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
