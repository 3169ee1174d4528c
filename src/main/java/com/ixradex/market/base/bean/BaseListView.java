/*
 * Result callbacks for paged lists, split into refresh and load-more outcomes, with each success
 * carrying a result of type T.
 */
package com.ixradex.market.base.bean;

/**
 * <p>功能说明：声明网络请求操作 --二次封装请求结果（刷新 结果，加载更多结果）</p>
 */

public interface BaseListView<T> extends BaseView{
    void refreshSuccess(T result);

    void refreshFail(Throwable throwable);

    void loadMoreSuccess(T result);

    void loadMoreFail(Throwable throwable);
}
