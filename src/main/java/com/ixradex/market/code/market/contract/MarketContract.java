/*
 * Pairs the market screen's presenter, which requests banners, top apps, classifies and app pages
 * by parent classify, with the view that receives each result or failure.
 */
package com.ixradex.market.code.market.contract;

import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.bean.BannerList;
import com.ixradex.market.code.market.bean.ClassifyList;
import com.ixradex.market.code.market.bean.DataType;

public interface MarketContract {
    interface Presenter {
        void getBanner();

        void getTopApkList();

        void getClassifies();

        /**
         * Position is handed back unchanged in addAppListData or onListFailure.
         */
        void getAppList(String parentClassifyId, int page, int position);
    }

    interface View {
        void addBannerData(BannerList data);

        void addTopApkListData(ApkList data);

        void addClassifiesData(ClassifyList data);

        void addAppListData(ApkList data, int position);

        void onFailure(DataType dataType, Throwable e);
        void onListFailure(int position, Throwable e);
    }
}
