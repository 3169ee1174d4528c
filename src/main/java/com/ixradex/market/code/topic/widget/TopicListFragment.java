/*
 * Shows a paged, pull-to-refresh list of topics, either the friends circle (isFriends 1) or the
 * general list (0), and lets a logged-in user follow authors and collect topics from the rows.
 * Refresh and load-more ask the topic list presenter for a page, and it answers through
 * refreshSuccess, loadMoreSuccess or their fail callbacks. Collect taps update the row at once,
 * play an animation, then send at most one request per topic at a time. Follow results are handed
 * to the parent TopicFragment's afterFollowRefreshUI. EventBus events from other screens patch
 * matching rows, and FragmentsManager keys built from the fragment id and mIsFriends record
 * whether a refresh is still owed when the page becomes visible.
 */
package com.ixradex.market.code.topic.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.LazyLoadFragment;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.topic.adapter.TopicListAdapter;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.bean.TopicListReturn;
import com.ixradex.market.code.topic.contract.TopicListContract;
import com.ixradex.market.code.topic.presenter.TopicListPresenter;
import com.ixradex.market.code.user.contract.CollectContract;
import com.ixradex.market.code.user.contract.FollowContract;
import com.ixradex.market.code.user.presenter.CollectPresenter;
import com.ixradex.market.code.user.presenter.FollowPresenter;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.utils.FragmentsManager;
import com.ixradex.market.other.utils.eventbus.EventBusEvent;
import com.ixradex.market.other.utils.eventbus.EventBusUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicListFragment extends LazyLoadFragment implements OnRefreshLoadMoreListener, TopicListContract.View, FollowContract.View, CollectContract.View {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TopicListAdapter mAdapter;

    /**
     * The presenters take this fragment as their view and are built at field initialisation, so
     * they exist before any view callback can reach them.
     */
    private TopicListPresenter mPresenter = new TopicListPresenter(this);
    private FollowPresenter mFollowPresenter = new FollowPresenter(this);
    private CollectPresenter mCollectPresenter = new CollectPresenter(this);
    /**
     * Last page loaded. Refresh sets it to 1, and each load-more success adds one. Example: after
     * a refresh mPage is 1, load-more asks for page 2, and its success makes mPage 2.
     */
    private int mPage;//页面
    /**
     * Set once a refresh has finished, including the logged-out friends empty view. Until then,
     * inserts, follow and event patches, clickRefresh and the visible-hint refresh all do nothing,
     * and a refresh failure shows the error view instead of keeping rows.
     */
    private boolean mHasLoadOnce;//是否加载过一次
    private int mIsFriends;//1:好友圈，0:非好友圈

    /**
     * The flag is stored under "isFriends", the same key getArgumentsData reads back.
     */
    public static TopicListFragment newInstance(int isFriends) {
        TopicListFragment topicListFragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isFriends", isFriends);
        topicListFragment.setArguments(bundle);
        return topicListFragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_topic_list;
    }

    @Override
    protected void findViewById(View inflaterRoot) {
        mRefreshLayout = $(R.id.smart_refresh_layout, inflaterRoot);
        mRecyclerView = $(R.id.recyclerView, inflaterRoot);
    }

    @Override
    protected void getArgumentsData() {
        Bundle args = getArguments();
        // Without arguments mIsFriends keeps its default of 0, so the fragment shows the general
        // list.
        if (args != null) {
            mIsFriends = args.getInt("isFriends");
        }
    }

    @Override
    protected void initView() {
        initRefreshLayout();
        initRecyclerView();
    }

    /**
     * The retry button on the error view also calls this. The friends circle needs a login, so a
     * logged-out user gets onRefresh's empty view and no request is sent; the page still counts as
     * loaded, so a later login refreshes it.
     */
    @Override
    protected void initData() {
        if (mIsFriends == 1 && !UserManager.getInstance().isLogin()) {
            onRefresh(mRefreshLayout);
        } else {
            // The loading layout is shown as the empty view before the request; refreshSuccess or
            // refreshFail later replaces it with rows, the empty layout or the error layout.
            mAdapter.setEmptyView(R.layout.loading_layout_loading, mRecyclerView);
            mAdapter.notifyDataSetChanged();
            onRefresh(mRefreshLayout);
        }
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void initRecyclerView() {
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TopicListAdapter(this);
        mAdapter.setHasStableIds(true);
        // Every child click needs a login: a logged-out user is sent to LoginActivity and the
        // click is otherwise dropped.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (!UserManager.getInstance().isLogin()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                switch (view.getId()) {
                    case R.id.item_topic_follow_button://点击了关注按钮
                        // The position and topic passed here come back in onFollowStart,
                        // onFollowComplete and the follow success callbacks.
                        mFollowPresenter.follow(position, mAdapter.getItem(position));
                        break;
                    case R.id.item_topic_collect_img://点击了收藏按钮
                        ImageView imgCollect = (ImageView) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_collect_img);
                        TextView tvIsCollect = (TextView) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_collect_count);
                        // localCollected is the state shown to the user and is flipped right away;
                        // isCollected changes only in the server callbacks and events. Example:
                        // local 0 with count 5 becomes local 1 with count 6, and both icons turn
                        // selected.
                        if (mAdapter.getItem(position).getLocalCollected() == 0) {//收藏的操作
                            mAdapter.getItem(position).setLocalCollected(1);
                            mAdapter.getItem(position).setCollectCount(mAdapter.getItem(position).getCollectCount() + 1);
                            imgCollect.setSelected(true);
                            tvIsCollect.setSelected(true);
                        } else if (mAdapter.getItem(position).getLocalCollected() == 1) {//取消收藏操作
                            mAdapter.getItem(position).setLocalCollected(0);
                            mAdapter.getItem(position).setCollectCount(mAdapter.getItem(position).getCollectCount() - 1);
                            imgCollect.setSelected(false);
                            tvIsCollect.setSelected(false);
                        }
                        //先判断对于本地数据是否已经收藏,再加入动画,代码写到动画结束的监听
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_collect);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The icon is disabled while the animation runs, so a second tap
                                // can't start another toggle halfway through.
                                imgCollect.setEnabled(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imgCollect.setEnabled(true);
                                // The count text is written only when the animation ends, so the
                                // new number appears after the effect.
                                tvIsCollect.setText("" + mAdapter.getItem(position).getCollectCount());
                                // collecting is cleared only in onCollectComplete. Taps made while
                                // a request is pending change the local state and count but send
                                // nothing further.
                                if (!mAdapter.getItem(position).isCollecting()) {//防止进行多次数据请求
                                    mCollectPresenter.collect(position, mAdapter.getItem(position));
                                    mAdapter.getItem(position).setCollecting(true);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        imgCollect.startAnimation(animation);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Puts a newly published topic at the top. Before the first load nothing is inserted.
     */
    public void addMyPublishTopic(Topic topic) {
        if (mHasLoadOnce) {
            mAdapter.addData(0, topic);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks every row rather than stopping at the first, because one author can have several
     * topics. Example: rows 0 and 3 by user 42 are both updated and both notified.
     */
    public void afterFollowRefreshUI(int userId, int isFollowing) {//根据关注状态来刷新
        if (mHasLoadOnce) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i).getCreateBy().getId() == userId) {
                    mAdapter.getData().get(i).getCreateBy().setIsFollowing(isFollowing);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh needs both codes to equal MyRequestCode.LOGIN, so the login screen must also
        // return LOGIN as its result code.
        if (requestCode == MyRequestCode.LOGIN && requestCode == resultCode) {
            onRefresh(mRefreshLayout);
        }
    }

    /**
     * Runs on the main thread. It receives events between EventBusUtils.register in onStart and
     * unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        switch (event.getCode()) {
            case EventBusUtils.CODE_DELETE_TOPIC://删除对应的条目
                // Only the general list drops deleted topics; the friends circle ignores this
                // event. Only the first row with that id is removed.
                if (mIsFriends != 1) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        // The event data must be the topic id as a String, or this cast throws.
                        if (((String) event.getData()).equals(mAdapter.getData().get(i).getId())) {
                            mAdapter.getData().remove(i);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            // Sets both the server and local flags and adds one to the count on the first matching
            // row, so a later tap starts from the collected state.
            case EventBusUtils.CODE_COLLECT_TOPIC://发现当前页面有收藏的话题,本地更新是否收藏,以及收藏数
                if (mHasLoadOnce && mAdapter != null) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (((String) event.getData()).equals(mAdapter.getData().get(i).getId())) {
                            mAdapter.getItem(i).setIsCollected(1);
                            mAdapter.getItem(i).setLocalCollected(1);
                            mAdapter.getItem(i).setCollectCount(mAdapter.getItem(i).getCollectCount() + 1);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            case EventBusUtils.CODE_CANCEL_COLLECT_TOPIC://发现当前页面有取消收藏的话题
                if (mHasLoadOnce && mAdapter != null) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (((String) event.getData()).equals(mAdapter.getData().get(i).getId())) {
                            mAdapter.getItem(i).setIsCollected(0);
                            mAdapter.getItem(i).setLocalCollected(0);
                            mAdapter.getItem(i).setCollectCount(mAdapter.getItem(i).getCollectCount() - 1);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            // The data is an Integer verification state. It is copied onto every row written by
            // the logged-in user, and only in the general list.
            case EventBusUtils.CODE_REFRESH_TOPIC_VERIFY://更新当前用户发布条目的认证状态
                if (mIsFriends == 0 && mHasLoadOnce && mAdapter != null) {
                    if (UserManager.getInstance().isLogin()) {
                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                            if (UserManager.getInstance().getUserInfo().getId() == mAdapter.getItem(i).getCreateBy().getId()) {
                                mAdapter.getItem(i).getCreateBy().setVerified((Integer) event.getData());
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * Ignored before the first load or while a refresh or load-more is running. Otherwise it
     * scrolls to the top, and autoRefresh shows the header and leads to onRefresh.
     */
    public void clickRefresh() {
        if (mHasLoadOnce && !mRefreshLayout.isRefreshing() && !mRefreshLayout.isLoading()) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A logged-out friends circle sends no request: it shows the empty layout, then does the
        // same bookkeeping as a completed refresh.
        if (mIsFriends == 1 && !UserManager.getInstance().isLogin()) {
            mAdapter.setEmptyView(R.layout.loading_layout_empty, mRecyclerView);
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            mRefreshLayout.finishRefresh();
            mHasLoadOnce = true;
            //刷新结束加入解除锁定和判断是否需要刷新
            FragmentsManager.getInstance().addFragment(getId() + "" + mIsFriends);
            FragmentsManager.getInstance().setFragmentRefreshEnd(getId() + "" + mIsFriends);//刷新完成不再需要刷新
        } else {
            // Load-more stays off while a refresh is pending. refreshSuccess turns it back on, and
            // refreshFail does so only after a first load.
            mRefreshLayout.setEnableLoadMore(false);
            // A refresh always asks for page 1; mPage changes only when the result arrives.
            mPresenter.getTopicList(1, mIsFriends);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Refresh stays off during load-more, and both load-more callbacks turn it back on.
        mRefreshLayout.setEnableRefresh(false);
        mPresenter.getTopicList(mPage + 1, mIsFriends);
    }

    @Override
    public void refreshSuccess(TopicListReturn data) {
        mRefreshLayout.setEnableLoadMore(true);
        // Each topic's local state is seeded from the server's isCollected, so the first tap
        // toggles from what the server reported.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            for (Topic topic : data.getList()) {
                topic.setLocalCollected(topic.getIsCollected());
            }
            // setNewData replaces the whole list rather than appending to it.
            mAdapter.setNewData(data.getList());
        } else {
            mAdapter.setEmptyView(R.layout.loading_layout_empty, mRecyclerView);
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
        }
        // The page is reset to 1 even when the result was empty.
        mPage = 1;
        mHasLoadOnce = true;
        //刷新结束加入解除锁定和判断是否需要刷新
        FragmentsManager.getInstance().addFragment(getId() + "" + mIsFriends);
        FragmentsManager.getInstance().setFragmentRefreshEnd(getId() + "" + mIsFriends);//刷新完成不再需要刷新
        // Clears any earlier no-more-data state so load-more works again after a refresh.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void loadMoreSuccess(TopicListReturn data) {
        mRefreshLayout.setEnableRefresh(true);
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            for (Topic topic : data.getList()) {
                topic.setLocalCollected(topic.getIsCollected());
            }
            mAdapter.addData(data.getList());
            mRefreshLayout.finishLoadMore();
        } else {
            // An empty page stops load-more with a no-more-data footer until the next refresh
            // clears it.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // mPage grows on every success, an empty page included. Example: with mPage 3, an empty
        // page 4 still makes mPage 4.
        mPage++;
    }

    @Override
    public void refreshFail(Throwable error) {
        // After a first load a failure keeps the current rows. Otherwise the error layout is
        // shown, and its retry button reruns initData.
        if (mHasLoadOnce) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.finishRefresh();
            mAdapter.setEmptyView(R.layout.loading_layout_error, mRecyclerView);
            mAdapter.getEmptyView().findViewById(R.id.retry_button).setOnClickListener(v -> initData());
        }
    }

    @Override
    public void loadMoreFail(Throwable error) {
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableRefresh(true);
    }

    @Override
    public void onFailure(Throwable error) {

    }

    @Override
    public void collectSuccess(int position, Object object) {
        // Only the server flag is written here; the local flag was already flipped on the tap.
        mAdapter.getItem(position).setIsCollected(1);
    }

    @Override
    public void cancelCollectSuccess(int position, Object object) {
        mAdapter.getItem(position).setIsCollected(0);
    }

    @Override
    public void collectFail(Throwable error) {
    }

    @Override
    public void cancelCollectFail(Throwable error) {
    }

    @Override
    public void onCollectStart(int position) {

    }

    @Override
    public void onCollectComplete(int position) {
        // Clears the guard set in the click handler so the next tap on this topic can send again.
        mAdapter.getItem(position).setCollecting(false);
    }

    /**
     * The follow button is disabled so the same follow can't be sent twice; onFollowComplete turns
     * it back on.
     */
    @Override
    public void onFollowStart(int position) {
        ((Button) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_follow_button)).setEnabled(false);
    }

    @Override
    public void onFollowComplete(int position) {
        // The row may have scrolled out of sight while the request ran; then there is no button.
        Button btnFollow = (Button) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_follow_button);
        if (btnFollow != null) btnFollow.setEnabled(true);
    }

    /**
     * The author id goes to the parent with 1 (0 on cancel). The parent must be a TopicFragment,
     * or the cast throws ClassCastException.
     */
    @Override
    public void followSuccess(int position, Object object) {
        ((TopicFragment) getParentFragment()).afterFollowRefreshUI(((Topic) object).getCreateBy().getId(), 1);
    }

    @Override
    public void cancelFollowSuccess(int position, Object object) {
        ((TopicFragment) getParentFragment()).afterFollowRefreshUI(((Topic) object).getCreateBy().getId(), 0);
    }

    @Override
    public void followFail(Throwable error) {
    }

    @Override
    public void cancelFollowFail(Throwable error) {
    }

    /**
     * When the page becomes visible after its first load, it refreshes only if FragmentsManager
     * reports that its key needs refreshing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mHasLoadOnce && FragmentsManager.getInstance().isNeedToRefresh(getId() + "" + mIsFriends)) {
            mRefreshLayout.autoRefresh();
        }
    }
}
