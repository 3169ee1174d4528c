/*
 * Links the transactions list view, which gets TransactionsReturn pages through BaseListView
 * callbacks, with a presenter that fetches one page by number.
 */
package com.ixradex.market.code.wallet.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.wallet.bean.TransactionsReturn;

public interface TransactionsContract {
    interface View extends BaseListView<TransactionsReturn> {

    }

    interface Presenter {
        /**
         * 请求接口
         */
        void getTransactionsList(int page);

    }
}
