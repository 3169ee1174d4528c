/*
 * Lists, page by page, the users linked to the user id from the launching intent, and lets a
 * signed-in viewer follow or unfollow each one from its row button. FollowersPresenter loads the
 * pages and reports through refreshSuccess, loadMoreSuccess, refreshFail and loadMoreFail.
 * FollowPresenter serves the row button through onFollowStart, onFollowComplete and the follow or
 * cancel callbacks. mPage is shared by both list paths: refresh resets it to 1 and each finished
 * load-more advances it. Refresh and load-more switch each other off so their requests never
 * overlap.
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
import com.ixradex.market.code.user.adapter.FollowersAdapter;
import com.ixradex.market.code.user.bean.FollowersListReturn;
import com.ixradex.market.code.user.contract.FollowContract;
import com.ixradex.market.code.user.contract.FollowersContract;
import com.ixradex.market.code.user.presenter.FollowPresenter;
import com.ixradex.market.code.user.presenter.FollowersPresenter;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.utils.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class FollowersActivity extends BaseActivity implements FollowersContract.View, FollowContract.View, OnRefreshLoadMoreListener {
    private FollowersPresenter mPresenter;
    private FollowPresenter mFollowPresenter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private FollowersAdapter mAdapter;

    private int mUserId;                //用户id
    /**
     * The last page merged into the adapter. onLoadMore requests mPage + 1, refreshSuccess resets
     * it to 1 and loadMoreSuccess increments it.
     */
    private int mPage;                  //加载更多时使用到的页码值
    /**
     * Becomes true after the first refreshSuccess; refreshFail uses it to keep an existing list on
     * screen instead of showing the error page.
     */
    private boolean mHasLoadOnce;       //是否已加载过一次

    public FollowersActivity() {
        // Each presenter holds this activity as its view and calls the callback methods below with
        // its results.
        mPresenter = new FollowersPresenter(this);
        mFollowPresenter = new FollowPresenter(this);
    }

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_followers;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        // If the intent has no "userId" key, getInt yields 0 and that id is what gets requested.
        mUserId = getIntent().getExtras().getInt("userId");
        setBackBtn();
        setTitle(R.string.text_followers);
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
        // showLoading keeps the loading layout up until a refresh callback swaps in the content,
        // empty or error state.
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
        mAdapter = new FollowersAdapter(this);
        // Only taps on the follow button are handled. A signed-in viewer triggers the follow
        // request for that position, and anyone else is taken to LoginActivity.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.item_ff_button:
                    if (UserManager.getInstance().isLogin()) {
                        mFollowPresenter.follow(position, mAdapter.getItem(position));
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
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
        // Load-more is disabled while page 1 loads. refreshSuccess enables it again, as does
        // refreshFail when a list has already been shown.
        mRefreshLayout.setEnableLoadMore(false);
        mPresenter.getFollowersList(String.valueOf(mUserId), 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Refresh is disabled while a further page loads; both loadMoreSuccess and loadMoreFail
        // enable it again. Example: with mPage at 3 this fetches page 4.
        mRefreshLayout.setEnableRefresh(false);
        mPresenter.getFollowersList(String.valueOf(mUserId), mPage + 1);
    }

    @Override
    public void refreshSuccess(FollowersListReturn data) {
        mRefreshLayout.setEnableLoadMore(true);
        // Null data, a null list or a list of size 0 all show the empty view instead of the list.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            mAdapter.setNewData(data.getList());
            showContent();
        } else {
            showEmpty();
        }
        // The counter is reset even when the result was empty, so the next load-more asks for page
        // 2.
        mPage = 1;
        mHasLoadOnce = true;
        // Resets any end-of-list state left from an earlier load-more, so paging can start over.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void loadMoreSuccess(FollowersListReturn data) {
        mRefreshLayout.setEnableRefresh(true);
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            mAdapter.addData(data.getList());
            mRefreshLayout.finishLoadMore();
        } else {
            // An empty page ends paging, and the footer shows that there is no more data.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Advances even after an empty page, for example from 3 to 4 when page 4 returned nothing.
        mPage++;
    }

    @Override
    public void refreshFail(Throwable throwable) {
        // Before any successful load, the error view replaces the loading view. After one, the old
        // list stays and only the refresh animation ends.
        if (mHasLoadOnce) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            showError();
        }
    }

    @Override
    public void loadMoreFail(Throwable throwable) {
        // Because mPage is not advanced on failure, the next load-more retries the same page
        // number.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableRefresh(true);
    }

    @Override
    public void onFailure(Throwable e) {

    }

    /**
     * Disables the row's button so the same follow request cannot be sent twice while it runs.
     */
    @Override
    public void onFollowStart(int position) {
        ((Button) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_ff_button)).setEnabled(false);
    }

    @Override
    public void onFollowComplete(int position) {
        // No button when the row scrolled out of sight while the request ran.
        Button button = (Button) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_ff_button);
        if (button != null) button.setEnabled(true);
    }

    @Override
    public void followSuccess(int position, Object data) {
        // Marks the model as followed and redraws that single row. The position must still refer
        // to the same item it had when the request began.
        mAdapter.getItem(position).setIsFollowing(1);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void cancelFollowSuccess(int position, Object data) {
        // Marks the model as no longer followed, and the rebound row reflects this.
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
