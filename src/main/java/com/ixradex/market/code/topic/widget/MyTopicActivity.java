/*
 * Shows the logged-in user's own topics in a list with pull-to-refresh and load-more, and lets the
 * user collect or delete each topic. initData shows the loading view and calls onRefresh, which
 * asks MyTopicPresenter for page 1. The list then fills through refreshSuccess or loadMoreSuccess,
 * which also keep mPage current. A collect tap updates the item's local state and count at once.
 * The CollectPresenter request only goes out when the tap animation ends, and the item's
 * collecting flag, cleared in onCollectComplete, keeps a second request from starting while one is
 * running. Successful deletes and collects are posted through EventBusUtils with the topic id.
 */
package com.ixradex.market.code.topic.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.topic.adapter.TopicListAdapter;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.bean.TopicListReturn;
import com.ixradex.market.code.topic.contract.MyTopicContract;
import com.ixradex.market.code.topic.presenter.MyTopicPresenter;
import com.ixradex.market.code.user.contract.CollectContract;
import com.ixradex.market.code.user.presenter.CollectPresenter;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.utils.SpUtils;
import com.ixradex.market.other.utils.eventbus.EventBusUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class MyTopicActivity extends BaseActivity implements OnRefreshLoadMoreListener, MyTopicContract.View, CollectContract.View {

    private MyTopicPresenter mPresenter = new MyTopicPresenter(this);
    private CollectPresenter mCollectPresenter = new CollectPresenter(this);
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TopicListAdapter mAdapter;
    /**
     * Read once when the screen is created, and passed with every page request.
     */
    private int mUserId;
    /**
     * Last page that loaded. Refresh resets it to 1, and load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * Becomes true after the first refreshSuccess, whether or not it had data. refreshFail uses it
     * to choose between keeping the list and showing the full error view.
     */
    private boolean mHasLoadOnce;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_my_topic;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        mUserId = UserManager.getInstance().getUserInfo().getId();
        setBackBtn();
        setTitle(getString(R.string.text_my_topic));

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
        // The first load goes through the refresh path, so its result arrives in refreshSuccess or
        // refreshFail.
        onRefresh(mRefreshLayout);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void initRecyclerView() {
        //采用这种方式只有当item消失或消失时才有动画,其他无效
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TopicListAdapter(this);
        // A guest who taps a child view is sent to login, and the item is not changed.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (!UserManager.getInstance().isLogin()) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            } else {
                switch (view.getId()) {
                    case R.id.item_topic_collect_img:
                        final ImageView imgCollect = (ImageView) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_collect_img);
                        TextView tvIsCollect = (TextView) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_collect_count);
                        // localCollected is the state the UI shows and is changed at once.
                        // isCollected is only set from the collect callbacks. For example, an
                        // uncollected item with a count of 5 becomes localCollected 1 with a count
                        // of 6, and both views are marked selected.
                        if (mAdapter.getItem(position).getLocalCollected() == 0) { //本地未收藏
                            mAdapter.getItem(position).setLocalCollected(1);
                            mAdapter.getItem(position).setCollectCount(mAdapter.getItem(position).getCollectCount() + 1);
                            imgCollect.setSelected(true);
                            tvIsCollect.setSelected(true);
                        } else if (mAdapter.getItem(position).getLocalCollected() == 1) { // 已收藏
                            mAdapter.getItem(position).setLocalCollected(0);
                            mAdapter.getItem(position).setCollectCount(mAdapter.getItem(position).getCollectCount() - 1);
                            imgCollect.setSelected(false);
                            tvIsCollect.setSelected(false);
                        }
                        // The image is disabled while the animation plays, so repeated taps cannot
                        // toggle again until it ends.
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_collect);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                imgCollect.setEnabled(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imgCollect.setEnabled(true);
                                // The count text is written only when the animation ends, from the
                                // count that was already changed on the item.
                                tvIsCollect.setText("" + mAdapter.getItem(position).getCollectCount());
                                //请求进行中时不重复发起收藏请求
                                if (!mAdapter.getItem(position).isCollecting()) {
                                    // The presenter gets the item's position, and the collect or
                                    // cancel callbacks use that position to find the same item
                                    // again.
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
        // The topic id and position go to the presenter and come back in deleteSuccess.
        mAdapter.setAllChildClickListener((topicId, position) -> mPresenter.deleteMyTopic(topicId, position));
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mRefreshLayout.setEnableLoadMore(false); //防止下拉刷新的时候还可以上拉加载
        // Always asks for page 1. mPage is reset only when refreshSuccess arrives, not here.
        mPresenter.getMyTopicList(mUserId, 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mRefreshLayout.setEnableRefresh(false); //防止上拉加载更多的时候还可以下拉刷新
        // If pages 1 to 3 have loaded (mPage is 3), this asks for page 4. mPage moves forward in
        // loadMoreSuccess.
        mPresenter.getMyTopicList(mUserId, mPage + 1);
    }

    @Override
    public void refreshSuccess(TopicListReturn data) {
        mRefreshLayout.setEnableLoadMore(true);
        // A null or empty list shows the empty view. mPage is still reset below and the
        // no-more-data state is cleared.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            for (Topic topic : data.getList()) {
                //将其收藏状态值复制给本地字段
                topic.setLocalCollected(topic.getIsCollected());
            }
            mAdapter.setNewData(data.getList());
            showContent();
        } else {
            showEmpty();
        }
        mPage = 1;
        mHasLoadOnce = true;
        // Clears the no-more-data state that an earlier load-more may have set, so load-more works
        // again after a refresh.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void loadMoreSuccess(TopicListReturn data) {
        mRefreshLayout.setEnableRefresh(true);
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            for (Topic topic : data.getList()) {
                //将其收藏状态值复制给本地字段
                topic.setLocalCollected(topic.getIsCollected());
            }
            mAdapter.addData(data.getList());
            mRefreshLayout.finishLoadMore();
        } else { //没更多数据
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Goes up in both branches, including when the page came back empty.
        mPage++;
    }

    @Override
    public void refreshFail(Throwable throwable) {
        // Once a load has succeeded, a failed refresh keeps the list on screen. It only stops the
        // spinner and turns load-more back on, since onRefresh switched it off.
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
        // Turns pull-to-refresh back on, since onLoadMore switched it off.
        mRefreshLayout.setEnableRefresh(true);
    }

    @Override
    public void onFailure(Throwable e) {

    }

    @Override
    public void deleteSuccess(String topicId, int topicPos) {
        // Removes the row at the position that was passed with the delete request. If that leaves
        // no rows, the empty view is shown.
        mAdapter.remove(topicPos);
        //若删除完后集合为空，则显示无数据
        if (mAdapter.getData().size() == 0) {
            showEmpty();
        }
        // Sets the shared refresh-needed flag in SpUtils and posts the deleted topic's id.
        SpUtils.setNeedToRefresh(true);
        EventBusUtils.sendDeleteMyTopic(topicId);
    }

    @Override
    public void deleteFail(Throwable throwable) {

    }

    @Override
    public void collectSuccess(int position, Object object) {
        // Records the confirmed state. localCollected was already set when the user tapped.
        mAdapter.getItem(position).setIsCollected(1);
        EventBusUtils.sendCollectMyTopic(((Topic) object).getId());
    }

    @Override
    public void cancelCollectSuccess(int position, Object object) {
        mAdapter.getItem(position).setIsCollected(0);
        EventBusUtils.sendCancelCollectMyTopic(((Topic) object).getId());
    }

    @Override
    public void collectFail(Throwable throwable) {

    }

    @Override
    public void cancelCollectFail(Throwable throwable) {

    }

    @Override
    public void onCollectStart(int position) {
    }

    @Override
    public void onCollectComplete(int position) {
        // Clears the in-flight flag, so the next animation end can send a new collect request.
        mAdapter.getItem(position).setCollecting(false);
    }
}
