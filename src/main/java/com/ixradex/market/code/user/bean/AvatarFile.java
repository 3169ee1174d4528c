/*
 * Avatar image address; Serializable because it is nested in UserInfo and CreateBy.
 */
package com.ixradex.market.code.user.bean;

import java.io.Serializable;

/**
 * 头像文件
 */
public class AvatarFile implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
