/*
 * Network constants; the server base URL comes from a system property, with a local address used
 * when the property is unset.
 */
package com.ixradex.market.other.net.common;

/**
 * 网络相关的常量
 */
public class Constants {

    /**
     * 服务器地址的设置项（系统属性），没有设置时用本机
     */
    private static final String KEY_BASE_URL = "market.api.url";
    /**
     * Ends with a slash because Retrofit's baseUrl requires a trailing "/" for relative endpoint
     * paths.
     */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * 邀请有礼页面
     */
    public static final String INVITE_FRIEND = getBaseUrl() + "page/invite";

    /**
     * 服务器地址，以 "/" 结尾
     */
    public static String getBaseUrl() {
        // Read again on each call, but INVITE_FRIEND and the Retrofit service capture it once, so
        // the property must be set before either is first used.
        return System.getProperty(KEY_BASE_URL, DEFAULT_BASE_URL);
    }
}
