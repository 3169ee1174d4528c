/*
 * Loads news pages and sends vote requests for the fragment it is built with. That fragment also
 * serves as the view. getNews uses the page index to choose between refresh and load-more
 * callbacks, for both success and failure. seeNews sends the vote type in a request body. On
 * success it calls the view method that matches the type, passing the row position back unchanged.
 */
package com.ixradex.market.code.news.presenter;

import com.ixradex.market.code.news.bean.NewsListReturn;
import com.ixradex.market.code.news.contract.NewsListContract;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.HashMap;
import java.util.Map;

public class NewsListPresenter implements NewsListContract.Presenter {
    private NewsListContract.View mView;
    private RxFragment            mFragment;

    public NewsListPresenter(RxFragment fragment) {
        mFragment = fragment;
        // The cast throws ClassCastException if the fragment does not implement
        // NewsListContract.View.
        mView = (NewsListContract.View) fragment;
    }

    @Override
    public void getNews(String classifyId, int pageIndex) {
        RetrofitManager.getInstance().with(mFragment).setObservable(RetrofitManager.getHttpService().getNews(classifyId, pageIndex), false).subscribe(new DefaultObserver<NewsListReturn>() {
            @Override
            public void onSuccess(NewsListReturn newsListReturn) {
                // Page 1 counts as a refresh and any other page as load more. For example,
                // pageIndex 1 calls refreshSuccess and pageIndex 3 calls loadMoreSuccess; errors
                // split the same way.
                if (pageIndex == 1) {
                    mView.refreshSuccess(newsListReturn);
                } else {
                    mView.loadMoreSuccess(newsListReturn);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (pageIndex == 1) {
                    mView.refreshFail(e);
                } else {
                    mView.loadMoreFail(e);
                }
            }
        });
    }

    @Override
    public void seeNews(String newsId, int type, int position) {
        Map<String, Integer> map = new HashMap<>();
        // The vote goes in the body under the key "type", using the adapter's values 1, 0 or -1.
        map.put("type", type);
        RetrofitManager.getInstance().with(mFragment).setObservable(RetrofitManager.getHttpService().seeNews(newsId, map), true).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse basicResponse) {
                // Dispatch reuses the type that was sent: 1 calls seeMoreSuccess, 0 calls
                // seeEmptySuccess and -1 calls cancelSeeSuccess. Any other value gets no callback.
                switch (type) {
                    case 1:
                        mView.seeMoreSuccess(type, position);
                        break;
                    case 0:
                        mView.seeEmptySuccess(type, position);
                        break;
                    case -1:
                        mView.cancelSeeSuccess(type, position);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Every vote failure goes to onFailure, whatever the type, and no row-specific
                // callback is made.
                mView.onFailure(e);
            }
        });
    }
}
