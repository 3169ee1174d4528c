/*
 * Requests an SMS code of a given type for a phone number, bound to the hosting fragment. It
 * reports success with the raw response, or the failure, to the view.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.user.contract.SmsCodeContract;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.HashMap;
import java.util.Map;

public class SmsCodePresenter implements SmsCodeContract.Presenter {

	private RxFragment mFragment;
	private SmsCodeContract.View mView;

	/**
	 * The fragment must implement SmsCodeContract.View, or this cast throws ClassCastException.
	 */
	public SmsCodePresenter(RxFragment fragment) {
		this.mFragment = fragment;
		mView = (SmsCodeContract.View) fragment;
	}

	@Override
	public void getSmsCode(String type, String phone) {
		// Type and phone are sent as a two-entry string map; neither value is checked here before
		// the request goes out.
		Map<String, String> param = new HashMap<>();
		param.put("type", type);
		param.put("phone", phone);
		RetrofitManager.getInstance()
				.with(mFragment)
				.setObservable(RetrofitManager.getHttpService().getSmsCodes(param), true)
				.subscribe(new DefaultObserver<BasicResponse>(){
					@Override
					public void onSuccess(BasicResponse response) {
						mView.getSmsCodeSuccess(response);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						mView.getSmsCodeFailure(e);
					}
				});
	}
}
