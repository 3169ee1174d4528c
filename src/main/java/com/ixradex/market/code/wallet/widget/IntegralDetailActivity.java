/*
 * Shows a paged, pull-to-refresh list of transactions. initData starts the first refresh, and the
 * presenter answers through the success and failure methods here, which fill the
 * TransactionsAdapter and switch between the loading, empty, error and content states. While one
 * gesture's request runs, the other gesture is switched off, and mPage holds the last page loaded
 * so that load-more asks for the next one.
 */
package com.ixradex.market.code.wallet.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.wallet.adapter.TransactionsAdapter;
import com.ixradex.market.code.wallet.bean.TransactionsReturn;
import com.ixradex.market.code.wallet.contract.TransactionsContract;
import com.ixradex.market.code.wallet.presenter.TransactionsPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 积分明细
 */
public class IntegralDetailActivity extends BaseActivity implements TransactionsContract.View, OnRefreshLoadMoreListener {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Built in a field initializer, before onCreate; this works because the class itself
     * implements TransactionsContract.View.
     */
    private TransactionsPresenter mPresenter = new TransactionsPresenter(this);
    private TransactionsAdapter mAdapter;
    /**
     * Set after the first successful refresh; it decides whether a later refresh failure keeps the
     * list or shows the error page.
     */
    private boolean mHasLoadOnce;
    private int mPage;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_integral_detail;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle(getString(R.string.text_integral_cn) + "明细");
        // Opens WebActivity, passing the title and address through the "page_title" and "page_url"
        // extras.
        $(R.id.toolbar_tips).setOnClickListener(v -> {
            Intent intent = new Intent(IntegralDetailActivity.this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("page_title", "PCI糖果");
            bundle.putString("page_url", "https://www.storefront.example/about/pci");
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    @Override
    protected void findViewById() {
        mRefreshLayout = $(R.id.smart_refresh_layout);
        mRecyclerView = $(R.id.recyclerView);
    }

    @Override
    protected void initView() {
        initLoadingLayout(mRefreshLayout);
        initRefreshLayout();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        showLoading();
        // Calls the refresh handler directly, so the first request is for page 1.
        onRefresh(mRefreshLayout);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void initRecyclerView() {
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TransactionsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Load-more stays off until this refresh reports back, so a refresh and a load-more are
        // not in flight together.
        mRefreshLayout.setEnableLoadMore(false);
        mPresenter.getTransactionsList(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mRefreshLayout.setEnableRefresh(false);
        mPresenter.getTransactionsList(mPage + 1);
    }


    @Override
    public void refreshSuccess(TransactionsReturn data) {
        mRefreshLayout.setEnableLoadMore(true);
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            showEmpty();
        } else {
            mAdapter.setNewData(data.getList());
            showContent();
        }
        // Reset to 1 even for an empty result, so the next load-more asks for page 2.
        mPage = 1;
        mHasLoadOnce = true;
        // Clears an earlier no-more-data state so that load-more works again on the fresh list.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void loadMoreSuccess(TransactionsReturn data) {
        mRefreshLayout.setEnableRefresh(true);
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mAdapter.addData(data.getList());
            mRefreshLayout.finishLoadMore();
        }
        // For example, after a refresh mPage is 1, load-more asks for page 2, and mPage then
        // becomes 2.
        mPage++;
    }

    @Override
    public void refreshFail(Throwable throwable) {
        // After one successful load, the old list stays and only the spinner stops; before that,
        // the whole screen shows the error view.
        if (mHasLoadOnce) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            showError();
        }
    }

    @Override
    public void loadMoreFail(Throwable throwable) {
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableRefresh(true);
    }

    /**
     * Left empty; the presenter reports failures through refreshFail and loadMoreFail.
     */
    @Override
    public void onFailure(Throwable e) {

    }

}
