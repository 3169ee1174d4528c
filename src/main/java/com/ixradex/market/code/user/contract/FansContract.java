/*
 * Contract for paging a user's fans list, with results delivered through the shared refresh and
 * load-more list callbacks.
 */
package com.ixradex.market.code.user.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.user.bean.FansListReturn;

public interface FansContract {
	interface View extends BaseListView<FansListReturn> {

	}

	interface Presenter {
		void getFansList(String userId, int page);

	}

}
