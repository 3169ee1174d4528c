/*
 * Fetches one page of the users a given user follows and hands the result to the hosting activity,
 * which must implement FollowersContract.View.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.user.bean.FollowersListReturn;
import com.ixradex.market.code.user.contract.FollowersContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class FollowersPresenter implements FollowersContract.Presenter {

	private FollowersContract.View mView;
	private RxAppCompatActivity mActivity;

	/**
	 * The cast throws ClassCastException if the activity does not implement the view contract.
	 */
	public FollowersPresenter(RxAppCompatActivity activity) {
		mActivity = activity;
		mView = (FollowersContract.View) activity;
	}

	/**
	 * Page 1 goes to the refresh callbacks, other pages to the load-more ones.
	 */
	@Override
	public void getFollowersList(String userId, final int page) {
		// Bound to the activity through the manager; page is final so the anonymous observer can
		// read it when choosing the callback.
		RetrofitManager.getInstance().with(mActivity)
				.setObservable(RetrofitManager.getHttpService().getFollowersWithUserId(userId, page), false)
				.subscribe(new DefaultObserver<FollowersListReturn>() {
					@Override
					public void onSuccess(FollowersListReturn response) {
						if (page == 1) {
							mView.refreshSuccess(response);
						} else {
							mView.loadMoreSuccess(response);
						}
					}

					@Override
					public void onError(Throwable e) {
						// Base error handling runs before the view callback; a failed page 2
						// reaches loadMoreFail, and a failed page 1 reaches refreshFail.
						super.onError(e);
						if (page == 1) {
							mView.refreshFail(e);
						} else {
							mView.loadMoreFail(e);
						}
					}
				});
	}

}
