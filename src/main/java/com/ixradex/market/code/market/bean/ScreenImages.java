/*
 * One screenshot address; Serializable because it travels inside Apk.
 */
package com.ixradex.market.code.market.bean;

import java.io.Serializable;

/**
 * 应用截图
 */
public class ScreenImages implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
