package com.ixradex.market.other.custom.suspension;

/**
 * 悬停分组标题的数据接口：同一 tag 的相邻条目为一组，组首显示标题。
 */
public interface ISuspensionInterface {

    /**
     * 是否参与分组标题
     */
    boolean isShowSuspension();

    /**
     * 分组标题文字
     */
    String getSuspensionTag();
}
