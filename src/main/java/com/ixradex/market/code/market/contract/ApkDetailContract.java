/*
 * Pairs the app detail screen's view and presenter: the presenter fetches one app by id and a
 * recommend list, and the view receives each result or a recommend failure.
 */
package com.ixradex.market.code.market.contract;

import com.ixradex.market.base.bean.BaseView;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.bean.ApkList;

public interface ApkDetailContract {
    interface View extends BaseView {
        void addDetailData(Apk data);

        void addRecommendListData(ApkList data);

        void loadRecommendFailure(Throwable e);
    }

    interface Presenter {
        void getApkDetail(String apkId);

        void getRecommendList();
    }
}
