/*
 * Callback for a single request; onFailure receives the error that ended it.
 */
package com.ixradex.market.base.bean;

/**
 * <p>功能说明：声明网络请求操作 --一次封装请求结果</p>
 */

public interface BaseView {
    void onFailure(Throwable throwable);
}
