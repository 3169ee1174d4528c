/*
 * Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x, not served by any registry):
 * only the members this app calls.
 */
package com.scwang.smartrefresh.layout.listener;

/** Both listeners in one. */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
