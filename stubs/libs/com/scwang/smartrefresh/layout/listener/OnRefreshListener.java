/*
 * Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x, not served by any registry):
 * only the members this app calls.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Hears a refresh started by a pull or by autoRefresh(). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
