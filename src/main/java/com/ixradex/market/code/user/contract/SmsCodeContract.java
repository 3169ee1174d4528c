/*
 * Contract for requesting an SMS code of a given type for a phone number; the view supplies phone
 * and code and owns a countdown.
 */
package com.ixradex.market.code.user.contract;

import com.ixradex.market.other.net.common.BasicResponse;

public interface SmsCodeContract {

	interface View {

		String getPhone();

		void startCountDown();

		String getSmsCode();

		void getSmsCodeSuccess(BasicResponse response);

		void getSmsCodeFailure(Throwable throwable);

	}

	interface Presenter {

		void getSmsCode(String type, String phone);

	}

}
