/*
 * Base for paged list replies; each subclass adds its own list and inherits the pagination block.
 */
package com.ixradex.market.base.bean;

/**
 * 分页列表数据的基类：服务器在每一页里附带分页信息
 */
public class BaseListBean {

    private Pagination pagination;

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * 分页信息，count 为全部条目的数目（不只是本页）
     */
    public static class Pagination {

        private int count;

        public int getCount() {
            return count;
        }
    }
}
