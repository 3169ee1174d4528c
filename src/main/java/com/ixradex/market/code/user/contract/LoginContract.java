/*
 * Contract for signing in by phone and SMS code or by email and password, with both routes ending
 * in one success or failure callback.
 */
package com.ixradex.market.code.user.contract;

import com.ixradex.market.code.user.bean.UserInfo;

public interface LoginContract {

	interface View {

		void loginSuccess(UserInfo userInfo);

		void loginFailure(Throwable throwable);

	}

	interface Presenter {

		void loginByPhone(String phone, String code);

		void loginByEmail(String email, String password);

	}

}
