/*
 * Loads the app detail and the recommend list for a detail screen through the shared
 * RetrofitManager, passing the activity to with(), and hands each response or error to the view.
 * The two requests are independent, and nothing here orders their responses. On error, the base
 * observer's onError runs before the view is told.
 */
package com.ixradex.market.code.market.presenter;

import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.contract.ApkDetailContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class ApkDetailPresenter implements ApkDetailContract.Presenter {

    private RxAppCompatActivity mActivity;
    private ApkDetailContract.View mView;

    public ApkDetailPresenter(RxAppCompatActivity activity, ApkDetailContract.View view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public void getRecommendList() {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getRecommendApkList(true, 3), false)
                .subscribe(new DefaultObserver<ApkList>() {
                    @Override
                    public void onSuccess(ApkList response) {
                        mView.addRecommendListData(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first, then the view gets the recommend-specific
                        // failure so it can decide whether the page shows an error.
                        super.onError(e);
                        mView.loadRecommendFailure(e);
                    }
                });
    }

    @Override
    public void getApkDetail(String apkId) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getApkDetailWithId(apkId), false)
                .subscribe(new DefaultObserver<Apk>() {
                    @Override
                    public void onSuccess(Apk response) {
                        mView.addDetailData(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A detail failure goes to the view's general onFailure rather than a
                        // dedicated callback.
                        mView.onFailure(e);
                    }
                });
    }
}
