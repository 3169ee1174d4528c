/*
 * Contract for adding or removing a collected item: the presenter takes a list position and item,
 * and the view hears start, finish and each outcome by position.
 */
package com.ixradex.market.code.user.contract;

public interface CollectContract {

	interface View {

		void onCollectStart(int position);

		void onCollectComplete(int position);

		void collectSuccess(int position, Object t);

		void collectFail(Throwable throwable);

		void cancelCollectSuccess(int position, Object t);

		void cancelCollectFail(Throwable throwable);

	}

	interface Presenter {

		void collect(int position, Object object);

	}

}
