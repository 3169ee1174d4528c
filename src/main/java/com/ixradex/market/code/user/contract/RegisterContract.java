/*
 * Contract for email registration; the view exposes the entered email and password, and failures
 * reach it through the base view.
 */
package com.ixradex.market.code.user.contract;

import com.ixradex.market.base.bean.BaseView;
import com.ixradex.market.code.user.bean.UserInfo;

public interface RegisterContract {

	interface View extends BaseView {

		String getEmail();

		String getPassword();

		void registerSuccess(UserInfo data);

	}

	interface Presenter {
		void register(String email, String password);
	}

}
