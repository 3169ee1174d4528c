/*
 * Fetches one page of the topic feed for a fragment that also serves as the view, passing page and
 * the isFriends value straight to the HTTP service. Results and errors are split by page number:
 * page 1 is reported as a refresh and any other page as load-more.
 */
package com.ixradex.market.code.topic.presenter;

import com.ixradex.market.code.topic.bean.TopicListReturn;
import com.ixradex.market.code.topic.contract.TopicListContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class TopicListPresenter implements TopicListContract.Presenter {

    private TopicListContract.View mView;
    private RxFragment mFragment;

    public TopicListPresenter(RxFragment fragment) {
        mFragment = fragment;
        // The fragment must implement TopicListContract.View, or this cast throws
        // ClassCastException.
        mView = (TopicListContract.View) fragment;
    }

    @Override
    public void getTopicList(final int page, int isFriends) {
        RetrofitManager.getInstance()
                .with(mFragment)
                .setObservable(RetrofitManager.getHttpService().getTopicList(page, isFriends), false)
                .subscribe(new DefaultObserver<TopicListReturn>() {
                    @Override
                    public void onSuccess(TopicListReturn topicListReturn) {
                        if (page == 1) {
                            mView.refreshSuccess(topicListReturn);
                        } else {
                            mView.loadMoreSuccess(topicListReturn);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // DefaultObserver's handling runs before the view is told, for refresh and
                        // load-more alike.
                        super.onError(throwable);
                        if (page == 1) {
                            mView.refreshFail(throwable);
                        } else {
                            mView.loadMoreFail(throwable);
                        }
                    }
                });
    }
}
