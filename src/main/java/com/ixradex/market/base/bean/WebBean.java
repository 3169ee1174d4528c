/*
 * Read-only holder for shared web content, pairing a local drawable id with text and a link.
 */
package com.ixradex.market.base.bean;

/**
 * 网页分享内容：预览图（本地资源）、标题、描述和链接
 */
public class WebBean {

    private int picResId;
    private String title;
    private String content;
    private String url;

    public int getPicResId() {
        return picResId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
