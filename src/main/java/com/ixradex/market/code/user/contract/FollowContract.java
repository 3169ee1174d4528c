/*
 * Contract for following or unfollowing the user behind a list item: the presenter takes a
 * position and item, and the view gets start, finish and outcomes by that position.
 */
package com.ixradex.market.code.user.contract;

public interface FollowContract {

	interface View {

		void onFollowStart(int position);

		void onFollowComplete(int position);

		void followSuccess(int position, Object t);

		void followFail(Throwable throwable);

		void cancelFollowSuccess(int position, Object t);

		void cancelFollowFail(Throwable throwable);

	}

	interface Presenter {

		void follow(int position, Object object);

	}

}
