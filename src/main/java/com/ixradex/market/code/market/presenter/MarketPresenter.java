/*
 * Fetches the market screen's data: banners, top apps, classifies and paged app lists per parent
 * classify. Each request goes through the shared RetrofitManager with the fragment passed to
 * with(). Every success is handed straight to the matching view method. Every error first runs the
 * base observer's onError and then reports to the view, tagged with a DataType for the three fixed
 * sections or with the list position for app pages. The presenter keeps no request state, so the
 * four calls can be made in any order.
 */
package com.ixradex.market.code.market.presenter;

import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.bean.BannerList;
import com.ixradex.market.code.market.bean.ClassifyList;
import com.ixradex.market.code.market.bean.DataType;
import com.ixradex.market.code.market.contract.MarketContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class MarketPresenter implements MarketContract.Presenter {
    private RxFragment mFragment;
    private MarketContract.View mView;

    public MarketPresenter(RxFragment fragment, MarketContract.View view) {
        mFragment = fragment;
        mView = view;
    }

    @Override
    public void getBanner() {
        RetrofitManager.getInstance().with(mFragment)
                .setObservable(RetrofitManager.getHttpService().getBanner(), false)
                .subscribe(new DefaultObserver<BannerList>() {
                    @Override
                    public void onSuccess(BannerList response) {
                        mView.addBannerData(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The DataType tag lets the view tell which fixed section failed; app
                        // pages report through onListFailure instead.
                        mView.onFailure(DataType.Banner, e);
                    }
                });
    }

    @Override
    public void getTopApkList() {
        RetrofitManager.getInstance().with(mFragment)
                .setObservable(RetrofitManager.getHttpService().getTopApkList("1"), false)
                .subscribe(new DefaultObserver<ApkList>() {
                    @Override
                    public void onSuccess(ApkList response) {
                        mView.addTopApkListData(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onFailure(DataType.Top, e);
                    }
                });
    }

    @Override
    public void getClassifies() {
        RetrofitManager.getInstance().with(mFragment)
                .setObservable(RetrofitManager.getHttpService().getClassifies(), false)
                .subscribe(new DefaultObserver<ClassifyList>() {
                    @Override
                    public void onSuccess(ClassifyList response) {
                        mView.addClassifiesData(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onFailure(DataType.Classify, e);
                    }
                });
    }

    /**
     * Pages are requested sorted by downloadCount in DESC order. position is final so both
     * callbacks can capture it and pass it back, letting the view send the page or the failure to
     * the list at that index.
     */
    @Override
    public void getAppList(String parentClassifyId, int page, final int position) {
        RetrofitManager.getInstance().with(mFragment)
                .setObservable(RetrofitManager.getHttpService().getApkList(parentClassifyId, "downloadCount", "DESC", page), false)
                .subscribe(new DefaultObserver<ApkList>() {
                    @Override
                    public void onSuccess(ApkList response) {
                        mView.addAppListData(response, position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onListFailure(position, e);
                    }
                });
    }
}
