/*
 * Contract for paging a user's followers list, with results delivered through the shared refresh
 * and load-more list callbacks.
 */
package com.ixradex.market.code.user.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.user.bean.FollowersListReturn;

public interface FollowersContract {
	interface View extends BaseListView<FollowersListReturn> {

	}

	interface Presenter {
		void getFollowersList(String userId, int page);

	}

}
