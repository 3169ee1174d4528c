/*
 * Fetches one page of transactions through the shared RetrofitManager, tied to the given activity,
 * and passes the outcome back to that activity as the view. The page number picks the callback:
 * page 1 counts as a refresh and goes to refreshSuccess or refreshFail, and any other page counts
 * as load-more and goes to loadMoreSuccess or loadMoreFail.
 */
package com.ixradex.market.code.wallet.presenter;

import com.ixradex.market.code.wallet.bean.TransactionsReturn;
import com.ixradex.market.code.wallet.contract.TransactionsContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class TransactionsPresenter implements TransactionsContract.Presenter {
    private RxAppCompatActivity mActivity;
    private TransactionsContract.View mView;

    public TransactionsPresenter(RxAppCompatActivity activity) {
        mActivity = activity;
        // The activity must also implement TransactionsContract.View, or this cast throws
        // ClassCastException while the presenter is being built.
        mView = (TransactionsContract.View) activity;
    }

    @Override
    public void getTransactionsList(int page) {
        RetrofitManager.getInstance().with(mActivity)
                .setObservable(RetrofitManager.getHttpService().getTransactionsList(page), false)
                .subscribe(new DefaultObserver<TransactionsReturn>() {
                    @Override
                    public void onSuccess(TransactionsReturn response) {
                        // page is captured from this call, so each response is routed by the page
                        // it asked for.
                        if (page == 1) {
                            mView.refreshSuccess(response);
                        } else {
                            mView.loadMoreSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (page == 1) {
                            mView.refreshFail(e);
                        } else {
                            mView.loadMoreFail(e);
                        }
                    }
                });
    }

}
