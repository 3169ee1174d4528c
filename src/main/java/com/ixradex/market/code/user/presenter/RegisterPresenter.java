/*
 * Registers an account by email and password, sending both as a string map and passing the
 * returned UserInfo to registerSuccess.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.RegisterContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter implements RegisterContract.Presenter {

	private RegisterContract.View mView;
	private RxAppCompatActivity mActivity;

	/**
	 * Unlike the other presenters here, the view is passed in rather than cast from the activity,
	 * so any RegisterContract.View implementation works.
	 */
	public RegisterPresenter(RxAppCompatActivity activity, RegisterContract.View view) {
		mActivity = activity;
		mView = view;
	}


	@Override
	public void register(String email, String password) {
		Map<String, String> param = new HashMap<>();
		param.put("email", email);
		param.put("password", password);
		RetrofitManager.getInstance()
				.with(mActivity)
				.setObservable(RetrofitManager.getHttpService().register(param), true)
				.subscribe(new DefaultObserver<UserInfo>(){
					@Override
					public void onSuccess(UserInfo response) {
						mView.registerSuccess(response);
					}

					@Override
					public void onError(Throwable e) {
						// Failures go to the base view's onFailure after the base observer has
						// handled them.
						super.onError(e);
						mView.onFailure(e);
					}
				});
	}
}
