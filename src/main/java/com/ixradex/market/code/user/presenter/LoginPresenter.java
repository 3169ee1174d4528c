/*
 * Signs a user in either with a phone number and SMS code or with an email and password. Each pair
 * is sent as a string map bound to the hosting fragment, which must implement LoginContract.View.
 * Both routes deliver the returned UserInfo to loginSuccess. Any error goes to loginFailure after
 * the base observer's own handling.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.LoginContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter implements LoginContract.Presenter {

	private RxFragment mFragment;
	private LoginContract.View mView;

	/**
	 * The fragment must implement LoginContract.View, or this cast throws ClassCastException.
	 */
	public LoginPresenter(RxFragment fragment) {
		this.mFragment = fragment;
		mView = (LoginContract.View) fragment;
	}

	@Override
	public void loginByPhone(String phone, String code) {
		// The code is sent under the key smsCode rather than code, next to the phone number.
		Map<String, String> param = new HashMap<>();
		param.put("phone", phone);
		param.put("smsCode", code);
		RetrofitManager.getInstance()
				.with(mFragment)
				.setObservable(RetrofitManager.getHttpService().loginByPhone(param), true)
				.subscribe(new DefaultObserver<UserInfo>(){
					@Override
					public void onSuccess(UserInfo response) {
						mView.loginSuccess(response);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						mView.loginFailure(e);
					}
				});
	}

	@Override
	public void loginByEmail(String email, String password) {
		// Same flow as phone login, with email and password as the map keys.
		Map<String, String> param = new HashMap<>();
		param.put("email", email);
		param.put("password", password);
		RetrofitManager.getInstance()
				.with(mFragment)
				.setObservable(RetrofitManager.getHttpService().loginByEmail(param), true)
				.subscribe(new DefaultObserver<UserInfo>(){
					@Override
					public void onSuccess(UserInfo response) {
						mView.loginSuccess(response);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						mView.loginFailure(e);
					}
				});
	}

}
