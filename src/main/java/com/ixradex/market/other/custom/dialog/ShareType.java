/*
 * Share types: topic, web, news and market pick ShareDialog's preview and share path; each
 * constant stores an icon id, a text value and a scene.
 */
package com.ixradex.market.other.custom.dialog;

/**
 * <p>
 * 分享的类型，为全局分享使用
 */
public enum ShareType {

    //分享至
    topic(0, "topic", 0),
    web(0, "web", 0),
    news(0, "news", 0),
    market(0, "mine", 0),

    circle(1, "微信朋友圈", 0),
    friend(2, "微信好友", 0);

    public int iconId;
    public String shareType;
    public int scene;

    ShareType(int iconId, String shareType, int scene) {
        this.iconId = iconId;
        this.shareType = shareType;
        this.scene = scene;
    }

}
