/*
 * Adds or removes a topic or news item from the collection over the network and reports to a view
 * that must be the hosting activity or fragment. The public collect reads the item's id and
 * current flag and records its kind in the shared mType field. It then routes to the add or remove
 * request. Both requests pick the topic or news endpoint from that field and bracket the call with
 * start and complete callbacks keyed by list position.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.news.bean.News;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.user.contract.CollectContract;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

public class CollectPresenter implements CollectContract.Presenter {

	private RxAppCompatActivity mActivity;
	private RxFragment mFragment;
	private CollectContract.View mView;
	//类型，0：默认，1：Topic，2：News
	private int mType = 0;

	/**
	 * The activity must implement CollectContract.View, or this cast throws ClassCastException.
	 */
	public CollectPresenter(RxAppCompatActivity activity) {
		this.mActivity = activity;
		mView = (CollectContract.View) activity;
	}

	public CollectPresenter(RxFragment fragment) {
		this.mFragment = fragment;
		mView = (CollectContract.View) fragment;
	}


	/**
	 * A flag of 0 adds the item and 1 removes it; any other value sends nothing. For example, a
	 * Topic with flag 1 sets mType to 1 and so ends in cancelCollectTopic with its id.
	 */
	@Override
	public void collect(int position, Object object) {
		String collectId = "";
		int isCollected = 0;
		if (object instanceof Topic) {
			collectId = ((Topic) object).getId();
			isCollected = ((Topic) object).getIsCollected();
			mType = 1;
		} else if (object instanceof News) {
			collectId = ((News) object).getId();
			isCollected = ((News) object).getIsCollected();
			mType = 2;
		}
		if (isCollected == 0) {
			collect(position, collectId, object);
		} else if (isCollected == 1) {
			cancelCollect(position, collectId, object);
		}
	}

	/**
	 * Bound to the activity, or to the fragment's host activity when built from a fragment; the
	 * endpoint depends on mType as set by the public collect just before.
	 */
	private void collect(int position, String collectId, Object object) {
		RetrofitManager.getInstance()
				.with(mFragment == null ? mActivity : (RxAppCompatActivity) mFragment.getActivity())
				.setObservable(mType == 1 ? RetrofitManager.getHttpService().collectTopic(collectId) : RetrofitManager.getHttpService().collectNews(collectId), false)
				.subscribe(new DefaultObserver<BasicResponse>(){
					@Override
					public void onSuccess(BasicResponse response) {
						mView.collectSuccess(position, object);
					}

					@Override
					public void onError(Throwable e) {
						// The base observer's own error handling runs first, then the view hears
						// the failure.
						super.onError(e);
						mView.collectFail(e);
					}

					@Override
					public void onStart() {
						mView.onCollectStart(position);
					}

					@Override
					public void onFinish() {
						mView.onCollectComplete(position);
					}
				});
	}

	/**
	 * Shares the start and complete callbacks with collect, so the view can only tell the two
	 * apart by the success or failure callback.
	 */
	private void cancelCollect(int position, String collectId, Object object) {
		RetrofitManager.getInstance()
				.with(mFragment == null ? mActivity : (RxAppCompatActivity) mFragment.getActivity())
				.setObservable(mType == 1 ? RetrofitManager.getHttpService().cancelCollectTopic(collectId) : RetrofitManager.getHttpService().cancelCollectNews(collectId), false)
				.subscribe(new DefaultObserver<BasicResponse>() {
					@Override
					public void onSuccess(BasicResponse response) {
						mView.cancelCollectSuccess(position, object);
					}

					@Override
				public void onError(Throwable e) {
					super.onError(e);
					mView.cancelCollectFail(e);
				}

					@Override
					public void onStart() {
						mView.onCollectStart(position);
					}

					@Override
					public void onFinish() {
						mView.onCollectComplete(position);
					}
				});
	}

}
