/*
 * Shows a pull-to-refresh, paged list of users for the user id passed in the launching intent, and
 * lets a signed-in viewer follow or unfollow each row from its button. FansPresenter fetches pages
 * and answers through refreshSuccess, loadMoreSuccess, refreshFail and loadMoreFail.
 * FollowPresenter handles the row button and answers through onFollowStart, onFollowComplete and
 * the follow or cancel callbacks. mPage and mHasLoadOnce are shared by both list paths: a refresh
 * resets the page to 1 and a finished load-more advances it. While one of refresh or load-more
 * runs, the other is switched off.
 */
package com.ixradex.market.code.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.user.adapter.FansAdapter;
import com.ixradex.market.code.user.bean.FansListReturn;
import com.ixradex.market.code.user.contract.FansContract;
import com.ixradex.market.code.user.contract.FollowContract;
import com.ixradex.market.code.user.presenter.FansPresenter;
import com.ixradex.market.code.user.presenter.FollowPresenter;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.utils.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class FansActivity extends BaseActivity implements FansContract.View, FollowContract.View, OnRefreshLoadMoreListener {
    private FansPresenter mPresenter;
    private FollowPresenter mFollowPresenter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private FansAdapter mAdapter;

    private int mUserId;                //用户id
    /**
     * Holds the last page number merged into the list. refreshSuccess sets it to 1 and each
     * loadMoreSuccess adds one, so onLoadMore always asks for the page after it.
     */
    private int mPage;                  //加载更多时使用到的页码值
    /**
     * Set by the first refreshSuccess; refreshFail reads it to choose between a full error page
     * and just stopping the spinner.
     */
    private boolean mHasLoadOnce;       //是否已加载过一次

    /**
     * Both presenters get this activity as their view, so their results come back through the
     * callbacks below.
     */
    public FansActivity() {
        mPresenter = new FansPresenter(this);
        mFollowPresenter=new FollowPresenter(this);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_fans;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the "userId" key is absent, and that 0 would then be sent
        // to the presenter.
        mUserId = getIntent().getExtras().getInt("userId");
        setBackBtn();
        setTitle(R.string.text_fans);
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
        // The loading layout covers the screen until refreshSuccess or refreshFail replaces it
        // with content, empty or error.
        showLoading();
        onRefresh(mRefreshLayout);
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        //除动画
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FansAdapter(this);
        // The position is passed to the presenter so that the follow callbacks can find the same
        // row and model again. Visitors who are not signed in are sent to login instead.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.item_ff_button:
                    if (UserManager.getInstance().isLogin()) {
                        mFollowPresenter.follow(position, mAdapter.getItem(position));
                    } else {
                        startActivity(new Intent(this,LoginActivity.class));
                    }
                    break;
            }
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {

        });

        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Load-more stays off while page 1 loads so that no request for page mPage + 1 can overlap
        // it. refreshSuccess switches it back on, and so does refreshFail once a first load has
        // succeeded.
        mRefreshLayout.setEnableLoadMore(false);
        mPresenter.getFansList(String.valueOf(mUserId), 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mRefreshLayout.setEnableRefresh(false);
        // For example, after a refresh mPage is 1, so this asks for page 2.
        mPresenter.getFansList(String.valueOf(mUserId), mPage + 1);
    }

    @Override
    public void refreshSuccess(FansListReturn data) {
        mRefreshLayout.setEnableLoadMore(true);
        // A null result, a null list and an empty list all lead to the empty view.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            mAdapter.setNewData(data.getList());
            showContent();
        } else {
            showEmpty();
        }
        mPage = 1;
        mHasLoadOnce = true;
        // Clears the end-of-list flag that finishLoadMoreWithNoMoreData may have set, so load-more
        // works again on the new list.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void loadMoreSuccess(FansListReturn data) {
        mRefreshLayout.setEnableRefresh(true);
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            mAdapter.addData(data.getList());
            mRefreshLayout.finishLoadMore();
        } else {
            // An empty page marks the end of the list, and the footer stops offering more.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // The counter also advances after an empty page, for example from 2 to 3 when page 3 comes
        // back with nothing.
        mPage++;
    }

    @Override
    public void refreshFail(Throwable throwable) {
        // Once a list has been shown, a failed refresh keeps that list and only ends the spinner.
        // Before any success, the whole screen switches to the error view.
        if (mHasLoadOnce) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            showError();
        }
    }

    @Override
    public void loadMoreFail(Throwable throwable) {
        // mPage is left unchanged here, so the next load-more asks for the same page again.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableRefresh(true);
    }

    @Override
    public void onFailure(Throwable e) {

    }

    /**
     * The button stays disabled while the follow request runs and is enabled again in
     * onFollowComplete.
     */
    @Override
    public void onFollowStart(int position) {
        ((Button)mAdapter.getViewByPosition(mRecyclerView,position,R.id.item_ff_button)).setEnabled(false);
    }

    @Override
    public void onFollowComplete(int position) {
        // No button when the row scrolled out of sight while the request ran.
        Button button = (Button)mAdapter.getViewByPosition(mRecyclerView,position,R.id.item_ff_button);
        if (button != null) button.setEnabled(true);
    }

    @Override
    public void followSuccess(int position, Object data) {
        // Updates the flag in the row's model and rebinds only that row. This relies on the
        // position still pointing at the same item as when the request started.
        mAdapter.getItem(position).setIsFollowing(1);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void cancelFollowSuccess(int position, Object data) {
        // Sets the flag back to 0 and redraws the row, so the button shows the unfollowed state
        // again.
        mAdapter.getItem(position).setIsFollowing(0);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void followFail(Throwable throwable) {

    }

    @Override
    public void cancelFollowFail(Throwable throwable) {

    }
}
