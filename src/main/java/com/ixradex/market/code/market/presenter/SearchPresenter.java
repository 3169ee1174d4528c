/*
 * Runs a paged app search for an activity that is itself the search view, and routes the outcome
 * by page number. Page 1 counts as a refresh and any other page as a load-more, for both success
 * and failure.
 */
package com.ixradex.market.code.market.presenter;

import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.contract.SearchContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class SearchPresenter implements SearchContract.Presenter {
    private RxAppCompatActivity mActivity;
    private SearchContract.View mView;

    public SearchPresenter(RxAppCompatActivity activity) {
        mActivity = activity;
        // The activity must implement SearchContract.View, or this cast throws ClassCastException
        // when the presenter is built.
        mView = (SearchContract.View) mActivity;
    }

    @Override
    public void getAppListWithSearch(String search, final int page) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getApkListWithSearch(search, page), page == 1)
                .subscribe(new DefaultObserver<ApkList>() {
                    @Override
                    public void onSuccess(ApkList response) {
                        // For example, page 1 calls refreshSuccess and page 2 calls
                        // loadMoreSuccess.
                        if (page == 1)
                            mView.refreshSuccess(response);
                        else {
                            mView.loadMoreSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (page == 1)
                            mView.refreshFail(e);
                        else {
                            mView.loadMoreFail(e);
                        }
                    }
                });
    }
}
