/*
 * Loads the news categories with one request per call and passes the list to the view. A failure
 * goes to the view's onFailure after DefaultObserver's own error handling has run.
 */
package com.ixradex.market.code.news.presenter;

import com.ixradex.market.code.news.bean.NewsClassifyListReturn;
import com.ixradex.market.code.news.contract.NewsClassifyContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class NewsClassifyPresenter implements NewsClassifyContract.Presenter {
    private NewsClassifyContract.View mView;
    private RxFragment                mFragment;

    public NewsClassifyPresenter(RxFragment fragment, NewsClassifyContract.View view) {
        mFragment = fragment;
        mView = view;
    }

    @Override
    public void getNewsClassifies() {
        RetrofitManager.getInstance().with(mFragment).setObservable(RetrofitManager.getHttpService().getNewsClassifies(), false).subscribe(new DefaultObserver<NewsClassifyListReturn>() {
            @Override
            public void onSuccess(NewsClassifyListReturn newsClassifyListReturn) {
                // The list is passed on exactly as returned, with no null or empty check.
                mView.addNewsClassifies(newsClassifyListReturn.getList());
            }

            @Override
            public void onError(Throwable e) {
                // DefaultObserver's own error handling runs first, then the view is told.
                super.onError(e);
                mView.onFailure(e);
            }
        });
    }
}
