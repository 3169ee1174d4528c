/*
 * Immutable local download record of id, display name, icon and url. The constructor sets every
 * field once and the class exposes only getters, so values never change after construction.
 */
package com.ixradex.market.other.download.domain;

/**
 * 本地下载记录：id 为下载地址的 hashCode，与 DownloadInfo 的 id 一致。
 */
public class MyBusinessInfLocal {

    private int id;
    private String name;
    private String icon;
    private String url;

    public MyBusinessInfLocal(int id, String name, String icon, String url) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
