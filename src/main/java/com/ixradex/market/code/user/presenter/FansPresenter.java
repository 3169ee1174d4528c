/*
 * Fetches one page of a user's fans and hands the result to the hosting activity, which must
 * implement FansContract.View.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.user.bean.FansListReturn;
import com.ixradex.market.code.user.contract.FansContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class FansPresenter implements FansContract.Presenter {

	private FansContract.View mView;
	private RxAppCompatActivity mActivity;

	/**
	 * The cast throws ClassCastException if the activity does not implement the view contract.
	 */
	public FansPresenter(RxAppCompatActivity activity) {
		mActivity = activity;
		mView = (FansContract.View) activity;
	}

	/**
	 * Page 1 goes to the refresh callbacks, other pages to the load-more ones.
	 */
	@Override
	public void getFansList(String userId, final int page) {
		// Bound to the activity through the manager; page is final so the anonymous observer can
		// read it when choosing the callback.
		RetrofitManager.getInstance().with(mActivity)
				.setObservable(RetrofitManager.getHttpService().getFansWithUserId(userId, page), false)
				.subscribe(new DefaultObserver<FansListReturn>() {
					@Override
					public void onSuccess(FansListReturn response) {
						if (page == 1) {
							mView.refreshSuccess(response);
						} else {
							mView.loadMoreSuccess(response);
						}
					}

					@Override
					public void onError(Throwable e) {
						// Base error handling runs before the view callback; a failed page 3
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
