/*
 * Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x, not served by any registry):
 * only the members this app calls.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as handed to OnRefreshListener and OnLoadMoreListener. The app calls no
 * method through this type; it calls SmartRefreshLayout directly.
 */
public interface RefreshLayout {
}
