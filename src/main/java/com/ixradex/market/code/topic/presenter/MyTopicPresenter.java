/*
 * Loads pages of a given user's topics and deletes single topics, forwarding each network result
 * to the activity that created the presenter. The activity also serves as the view, so the
 * constructor casts it and it must implement MyTopicContract.View. Both calls go through
 * RetrofitManager bound to that activity. Every error handler runs DefaultObserver's own onError
 * before notifying the view.
 */
package com.ixradex.market.code.topic.presenter;

import com.ixradex.market.code.topic.bean.TopicListReturn;
import com.ixradex.market.code.topic.contract.MyTopicContract;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class MyTopicPresenter implements MyTopicContract.Presenter {

    private MyTopicContract.View mView;
    private RxAppCompatActivity mActivity;

    public MyTopicPresenter(RxAppCompatActivity appCompatActivity) {
        mActivity = appCompatActivity;
        // Throws ClassCastException at construction if the activity does not implement
        // MyTopicContract.View.
        mView = (MyTopicContract.View) appCompatActivity;
    }

    @Override
    public void getMyTopicList(int userId,final int page) {
        RetrofitManager.getInstance()
                .with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getMyTopicList(userId, page), false)
                .subscribe(new DefaultObserver<TopicListReturn>() {
                    @Override
                    public void onSuccess(TopicListReturn topicListReturn) {
                        // Page 1 is reported as a refresh. Any other value, such as 2 or even 0,
                        // goes to load-more.
                        if (page == 1) {
                            mView.refreshSuccess(topicListReturn);
                        } else {
                            mView.loadMoreSuccess(topicListReturn);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The base handling runs first, then the failure is routed by the same
                        // page rule as a success.
                        super.onError(throwable);
                        if (page == 1) {
                            mView.refreshFail(throwable);
                        } else {
                            mView.loadMoreFail(throwable);
                        }
                    }
                });
    }

    @Override
    public void deleteMyTopic(final String topicId, final int topicPos) {
        RetrofitManager.getInstance()
                .with(mActivity)
                .setObservable(RetrofitManager.getHttpService().deleteTopic(topicId), true)
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        // topicId and topicPos are echoed back unchanged, and nothing here checks
                        // that the position still matches the id.
                        mView.deleteSuccess(topicId, topicPos);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mView.deleteFail(throwable);
                    }
                });
    }
}
