/*
 * Pairs a search presenter that fetches one page of apps for a query with a list view that also
 * supplies the query.
 */
package com.ixradex.market.code.market.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.market.bean.ApkList;

public interface SearchContract {
    interface Presenter {
        void getAppListWithSearch(String search, int page);
    }

    interface View extends BaseListView<ApkList> {
        String getSearch();
    }
}
