/*
 * Shows another user's profile: a header filled first from the CreateBy passed in the Intent,
 * counts and follow state fetched from the server, and a paged list of that user's topics. Three
 * presenters built with this activity as their view drive the work. MyTopicPresenter loads topic
 * pages into refreshSuccess or loadMoreSuccess. FollowPresenter toggles following, and
 * CollectPresenter toggles a topic's collected state. A refresh and a load-more never run
 * together, because each disables the other gesture until its callback re-enables it. Follow
 * changes are handed back to the caller as the activity result.
 */
package com.ixradex.market.code.user.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.topic.adapter.TopicListAdapter;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.bean.TopicListReturn;
import com.ixradex.market.code.topic.contract.MyTopicContract;
import com.ixradex.market.code.topic.presenter.MyTopicPresenter;
import com.ixradex.market.code.user.bean.CreateBy;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.CollectContract;
import com.ixradex.market.code.user.contract.FollowContract;
import com.ixradex.market.code.user.presenter.CollectPresenter;
import com.ixradex.market.code.user.presenter.FollowPresenter;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.eventbus.EventBusUtils;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 个人主页
 */

public class OthersProfileActivity extends BaseActivity implements OnRefreshLoadMoreListener,
        View.OnClickListener, MyTopicContract.View, FollowContract.View, CollectContract.View {

    /**
     * Each presenter reports back through the contract methods this activity implements, so their
     * callbacks land below on this instance.
     */
    private MyTopicPresenter mPresenter = new MyTopicPresenter(this);
    private FollowPresenter mFollowPresenter = new FollowPresenter(this);
    private CollectPresenter mCollectPresenter = new CollectPresenter(this);

    private ImageView mImgFace;
    private ImageView mImgIdentity;
    private TextView mTvUsername;
    private TextView mTvIntroduction;

    private TextView mTvTopicCount;
    private TextView mTvFansCount;
    private TextView mTvFollowerCount;

    private Button mBtnFollow;

    private LinearLayout mLlToFans;
    private LinearLayout mLlToFollowers;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Stays null until getUserWithId succeeds; the follow action and the userId extra for the fans
     * and followers screens depend on it.
     */
    private UserInfo mUserInfo;
    private TopicListAdapter mAdapter;

    private int mUserId;
    /**
     * Number of the last topic page loaded; set to 1 by a refresh and raised by each load-more.
     */
    private int mPage;
    private boolean mHasLoadOnce;
    private CreateBy mCreateBy;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_other_info;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.setTranslucentForImageViewInFragment(this, null);
        StatusBarUtils.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        // Requires a Serializable "createBy" extra; its id is read at once and used for every
        // request on this screen.
        mCreateBy = (CreateBy) getIntent().getSerializableExtra("createBy");
        mUserId = mCreateBy.getId();
    }

    @Override
    protected void findViewById() {
        mRefreshLayout = $(R.id.smart_refresh_layout);
        mRecyclerView = $(R.id.recyclerView);
        mImgFace = $(R.id.mine_faceimg);
        mImgIdentity = $(R.id.mine_identityImg);
        mTvUsername = $(R.id.mine_username);
        mTvIntroduction = $(R.id.mine_introduction);
        mTvTopicCount = $(R.id.mine_my_topic_count);
        mTvFansCount = $(R.id.mine_my_fans_count);
        mTvFollowerCount = $(R.id.mine_my_follower_count);
        mBtnFollow = $(R.id.mine_follow_button);
        mLlToFans = $(R.id.mine_to_fans);
        mLlToFollowers = $(R.id.mine_to_followers);
    }

    @Override
    protected void setListener() {
        mLlToFans.setOnClickListener(this);
        mLlToFollowers.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // userId is added only after the server profile has arrived; before that, the fans and
        // followers screens open without it.
        if (mUserInfo != null) {
            bundle.putInt("userId", mUserInfo.getId());
        }
        switch (view.getId()) {
            case R.id.mine_follow_button:
                if (UserManager.getInstance().isLogin()) {
                    if (mUserInfo != null) {
                        // The position argument has no meaning here; the follow callbacks below
                        // ignore it.
                        mFollowPresenter.follow(0, mUserInfo);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.mine_to_fans:
                startActivity(new Intent(this, FansActivity.class).putExtras(bundle));
                break;
            case R.id.mine_to_followers:
                startActivity(new Intent(this, FollowersActivity.class).putExtras(bundle));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Fills the header from the Intent data before any request, so the avatar, name and bio
        // show at once.
        initUserInfo(mCreateBy);
        initLoadingLayout(mRefreshLayout);
        initRefreshLayout();
        initRecyclerView();
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void initRecyclerView() {
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TopicListAdapter(this);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Any child click by a signed-out user goes to login, and only the collect icon is
            // handled for signed-in users.
            if (!UserManager.getInstance().isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                switch (view.getId()) {
                    case R.id.item_topic_collect_img:
                        ImageView imgCollect = (ImageView) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_collect_img);
                        TextView tvIsCollect = (TextView) mAdapter.getViewByPosition(mRecyclerView, position, R.id.item_topic_collect_count);
                        // Optimistic toggle: localCollected flips between 0 and 1 and the count
                        // moves by one right away; e.g. an uncollected topic with count 5 becomes
                        // collected with count 6, and both views turn selected.
                        if (mAdapter.getItem(position).getLocalCollected() == 0) {
                            mAdapter.getItem(position).setLocalCollected(1);
                            mAdapter.getItem(position).setCollectCount(mAdapter.getItem(position).getCollectCount() + 1);
                            imgCollect.setSelected(true);
                            tvIsCollect.setSelected(true);
                        } else if (mAdapter.getItem(position).getLocalCollected() == 1) {
                            mAdapter.getItem(position).setLocalCollected(0);
                            mAdapter.getItem(position).setCollectCount(mAdapter.getItem(position).getCollectCount() - 1);
                            imgCollect.setSelected(false);
                            tvIsCollect.setSelected(false);
                        }
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_collect);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The icon is disabled while the animation plays, so rapid taps
                                // cannot start overlapping toggles.
                                imgCollect.setEnabled(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imgCollect.setEnabled(true);
                                tvIsCollect.setText(mAdapter.getItem(position).getCollectCount() + "");
                                // isCollecting allows only one collect request per topic in
                                // flight; onCollectComplete clears it. A tap during a request
                                // still flips the local state but sends nothing new.
                                if (!mAdapter.getItem(position).isCollecting()) {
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
                    default:
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void initData() {
        showLoading();
        onRefresh(mRefreshLayout);
    }

    private void initUserInfo(CreateBy data) {
        // The follow button stays hidden until refreshUserInfo decides whether this is the
        // viewer's own profile.
        mBtnFollow.setVisibility(View.GONE);
        if (data != null) {
            if (data.getAvatarFile() != null && !TextUtils.isEmpty(data.getAvatarFile().getUrl())) {
                GlideUtils.loadCircleImage(this, data.getAvatarFile().getUrl(), mImgFace);
            }
            // An official verification takes precedence over badges when choosing the identity
            // icon.
            if (data.getVerified() == 1){
                mImgIdentity.setImageResource(R.mipmap.ic_official);
                mImgIdentity.setVisibility(View.VISIBLE);
            } else if (data.getBadges() != null && data.getBadges().size() > 0){
                mImgIdentity.setImageResource(R.mipmap.ic_token);
                mImgIdentity.setVisibility(View.VISIBLE);
            } else {
                mImgIdentity.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(data.getName())) {
                // Falls back to showing the numeric id when the user has no name.
                mTvUsername.setText(data.getId()+"");
            } else {
                mTvUsername.setText(data.getName());
            }
            if (!TextUtils.isEmpty(data.getBio())) {
                mTvIntroduction.setText(data.getBio());
            } else {
                mTvIntroduction.setText(getString(R.string.text_mine_no_introduction));
            }
        } else {
            // Without a CreateBy, the counts read 0 and the default avatar is shown.
            mTvTopicCount.setText(String.valueOf(0));
            mTvFansCount.setText(String.valueOf(0));
            mTvFollowerCount.setText(String.valueOf(0));
            mImgFace.setImageResource(R.mipmap.ic_default_faceimg);
        }
    }

    private void refreshUserInfo(UserInfo data) {
        mUserInfo = data;
        // Counts and follow state come only from the server profile, not from the Intent data.
        mTvTopicCount.setText(data.getPostsCount()+"");
        mTvFansCount.setText(data.getFollowersCount()+"");
        mTvFollowerCount.setText(data.getFriendsCount()+"");
        if (data.getIsFollowing() == 1){
            mBtnFollow.setText(R.string.text_has_follow);
        }else {
            mBtnFollow.setText(R.string.text_not_follow);
        }
        // The button is hidden on the viewer's own profile. It is shown when nobody is signed in,
        // so tapping it leads to login.
        if (UserManager.getInstance().getUserInfo() != null) {
            if (mUserId == UserManager.getInstance().getUserInfo().getId()) {
                mBtnFollow.setVisibility(View.GONE);
            } else {
                mBtnFollow.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh reloads both the profile and page 1; load-more stays off until refreshSuccess
        // or refreshFail turns it back on.
        getUserWithId(String.valueOf(mUserId));
        mRefreshLayout.setEnableLoadMore(false);
        //刷新话题列表
        mPresenter.getMyTopicList(mUserId, 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Refresh stays off during load-more until loadMoreSuccess or loadMoreFail turns it back
        // on.
        mRefreshLayout.setEnableRefresh(false);
        //加载更多列表
        mPresenter.getMyTopicList(mUserId, mPage + 1);
    }

    /**
     * 获取我的话题列表成功（刷新）
     *
     * @param data 数据
     */
    @Override
    public void refreshSuccess(TopicListReturn data) {
        mRefreshLayout.setEnableLoadMore(true);
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            for (Topic topic : data.getList()
                    ) {
                // Copies the server's collected flag into the local flag that the collect click
                // handler toggles.
                topic.setLocalCollected(topic.getIsCollected());
            }
            mAdapter.setNewData(data.getList());
            showContent();
        } else {
            // An empty first page shows the empty view, but mPage is still set to 1 below.
            showEmpty();
        }
        mPage = 1;
        mHasLoadOnce = true;
        // Re-arms paging in case an earlier load-more reached the end of the data.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    /**
     * 获取我的话题列表失败（刷新）
     *
     * @param throwable 错误
     */
    @Override
    public void refreshFail(Throwable throwable) {
        // Before the first success, the error view replaces the screen; afterwards the current
        // list is kept and only the refresh state is reset.
        if (mHasLoadOnce) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            showError();
        }
    }

    /**
     * 获取我的话题列表成功（加载更多）
     *
     * @param data 数据
     */
    @Override
    public void loadMoreSuccess(TopicListReturn data) {
        mRefreshLayout.setEnableRefresh(true);
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            for (Topic topic : data.getList()
                    ) {
                topic.setLocalCollected(topic.getIsCollected());
            }
            mAdapter.addData(data.getList());
            mRefreshLayout.finishLoadMore();
        } else {
            // An empty page ends paging until the next refresh re-arms it.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // mPage rises even on an empty page; e.g. pages 1 and 2 loaded, then an empty page 3,
        // leaves mPage at 3 until a refresh resets it to 1.
        mPage++;
    }

    /**
     * 获取我的话题列表失败（加载更多）
     *
     * @param throwable 错误
     */
    @Override
    public void loadMoreFail(Throwable throwable) {
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableRefresh(true);
    }

    /**
     * 删除成功
     *
     * @param topicId
     * @param topicPos
     */
    @Override
    public void deleteSuccess(String topicId, int topicPos) {
    }

    /**
     * 删除失败
     *
     * @param throwable
     */
    @Override
    public void deleteFail(Throwable throwable) {
    }

    /**
     * 错误回调
     *
     * @param throwable
     */
    @Override
    public void onFailure(Throwable throwable) {
    }

    @Override
    public void collectSuccess(int position, Object o) {
        // Records the server-confirmed state and broadcasts the topic id so other screens can sync
        // their copy.
        mAdapter.getItem(position).setIsCollected(1);
        EventBusUtils.sendCollectMyTopic(((Topic)o).getId());
    }

    @Override
    public void cancelCollectSuccess(int position, Object o) {
        mAdapter.getItem(position).setIsCollected(0);
        EventBusUtils.sendCancelCollectMyTopic(((Topic)o).getId());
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
        // Clears the in-flight flag set in the collect handler, so the next tap on this topic can
        // send a request again.
        mAdapter.getItem(position).setCollecting(false);
    }

    @Override
    public void onFollowStart(int position) {
        // Blocks repeated follow taps while a request is running; onFollowComplete re-enables the
        // button.
        mBtnFollow.setEnabled(false);
    }

    @Override
    public void onFollowComplete(int position) {
        mBtnFollow.setEnabled(true);
    }

    /**
     * 关注成功回调
     *
     * @param object
     */
    @Override
    public void followSuccess(int position, Object object) {
        mBtnFollow.setText(R.string.text_has_follow);
        // Updates the local copy as well as the views; e.g. a follower count of 10 becomes 11 and
        // the fans count shows "11".
        mUserInfo.setIsFollowing(1);
        mUserInfo.setFollowersCount(mUserInfo.getFollowersCount() + 1);
        mTvFansCount.setText(mUserInfo.getFollowersCount()+"");
        setResult();
    }

    /**
     * 取消关注成功回调
     *
     * @param object
     */
    @Override
    public void cancelFollowSuccess(int position, Object object) {
        mBtnFollow.setText(R.string.text_not_follow);
        mUserInfo.setIsFollowing(0);
        mUserInfo.setFollowersCount(mUserInfo.getFollowersCount() - 1);
        mTvFansCount.setText(mUserInfo.getFollowersCount()+"");
        setResult();
    }

    /**
     * 关注失败回调
     */
    @Override
    public void followFail(Throwable throwable) {

    }

    /**
     * 取消关注失败回调
     */
    @Override
    public void cancelFollowFail(Throwable throwable) {

    }

    /**
     * Puts the updated UserInfo under "info" with result code FROM_TOPIC_FACE so the caller can
     * sync. It runs after every follow change, so the last change is what the caller receives.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("info", mUserInfo);
        setResult(MyRequestCode.FROM_TOPIC_FACE, intent);
    }

    /**
     * Errors are ignored here; the header keeps the Intent data and the follow button stays
     * hidden.
     */
    private void getUserWithId (String userId) {
        RetrofitManager.getInstance().with(this)
                .setObservable(RetrofitManager.getHttpService().getUserWithId(userId), false)
                .subscribe(new DefaultObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        refreshUserInfo(data);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }
}
