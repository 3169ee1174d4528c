/*
 * Shows the signed-in user's profile header (avatar, name, bio, identity icon, and topic, fan and
 * follow counts), a fixed menu of entries and a logout button. initData draws the header from the
 * UserManager cache. After that, onResume and onHiddenChanged (when shown) fetch fresh data from
 * the server whenever SpUtils.isNeedToRefresh() is true or a user is logged in; the result is
 * saved to UserManager and redrawn. An EventBus subscription, registered in onStart and removed in
 * onDestroy, redraws the header from the cache. Header links and menu rows open other screens with
 * a page title and, where set, the user id or a URL.
 */
package com.ixradex.market.code.mine.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.base.BaseFragment;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.topic.widget.MyTopicActivity;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.widget.FansActivity;
import com.ixradex.market.code.user.widget.FollowersActivity;
import com.ixradex.market.code.user.widget.MyProfileActivity;
import com.ixradex.market.code.user.widget.MyPropertyActivity;
import com.ixradex.market.code.user.widget.SetProjectPartyActivity;
import com.ixradex.market.code.user.widget.contact.ContactUsActivity;
import com.ixradex.market.other.net.common.Constants;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.SpUtils;
import com.ixradex.market.other.utils.eventbus.EventBusEvent;
import com.ixradex.market.other.utils.eventbus.EventBusUtils;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.other.utils.user.SimpleRouter;
import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.utils.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * onResume fetches from the server only after initData has set this.
     */
    private boolean mHasLoadOnce;//标志位，防止多次加载
    private boolean mIsVisible;
    /**
     * Success and a failed retry both reset it, so each later getUserInfo call may retry once
     * again.
     */
    private boolean mHasRetried;//标志位，连接失败只立即重试一次
    private LinearLayout mLlToProfile;
    private LinearLayout mLlToMyTopic;
    private ImageView mImgFace;
    private TextView mTvIntroduction;
    private TextView mTvUsername;
    private TextView mTvTopicCount;
    private TextView mTvFansCount;
    private TextView mTvFollowerCount;
    private LinearLayout mLlToFans;
    private LinearLayout mLlToFollowers;
    private Button mBtnLoginOut;
    private ImageView mImgIdentity;

    /**
     * Menu entries in declaration order. title is both the row text and the "page_title" extra,
     * clazz is the screen to open, and url is the "page_url" extra, empty where an entry has none.
     */
    private enum MineIntent {
        MyProperty("我的资产", MyPropertyActivity.class, ""),
        InviteFriend("邀请有礼", WebActivity.class, Constants.INVITE_FRIEND),
        ProjectPartyConfig("项目方设置", SetProjectPartyActivity.class, ""),
        ContactUs("联系我们", ContactUsActivity.class, "");

        private String title;
        private Class clazz;
        private String url;

        /**
         * The parameter limits entries to BaseActivity subclasses, though the field stores a raw
         * Class.
         */
        MineIntent(String title, Class<? extends BaseActivity> clazz, String url) {
            this.title = title;
            this.clazz = clazz;
            this.url = url;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void findViewById(View view) {
        mRecyclerView = $(R.id.mine_recyclerView, view);

        mLlToProfile = $(R.id.mine_to_profile, view);
        mLlToMyTopic = $(R.id.mine_to_my_topic, view);

        mImgFace = $(R.id.mine_faceimg, view);
        mTvUsername = $(R.id.mine_username, view);
        mTvIntroduction = $(R.id.mine_introduction, view);

        mTvTopicCount = $(R.id.mine_my_topic_count, view);
        mLlToFans = $(R.id.mine_to_fans, view);
        mTvFansCount = $(R.id.mine_my_fans_count, view);
        mLlToFollowers = $(R.id.mine_to_followers, view);
        mTvFollowerCount = $(R.id.mine_my_follower_count, view);

        mBtnLoginOut = $(R.id.mine_loginOut_button, view);
        mImgIdentity = $(R.id.mine_identityImg, view);
    }

    @Override
    protected void setListener() {
        mLlToProfile.setOnClickListener(this);
        mLlToMyTopic.setOnClickListener(this);

        mLlToFans.setOnClickListener(this);
        mLlToFollowers.setOnClickListener(this);

        mBtnLoginOut.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        initRecyclerView();
    }

    @Override
    protected void initData() {
        // Draws from the cache without a network call; a null user gives the logged-out state.
        refreshUserInfo(UserManager.getInstance().getUserInfo());
        mHasLoadOnce = true;
    }

    /**
     * Redraws the whole header from one UserInfo. null stands for logged out and resets each shown
     * field to its default.
     */
    private void refreshUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            mBtnLoginOut.setVisibility(View.VISIBLE);
            // The last loaded avatar URL is kept as a view tag under R.id.mine_faceimg, so a
            // redraw with the same URL skips the Glide load. For example, after logout the tag is
            // "", so the next user's non-empty URL differs and loads.
            if (userInfo.getAvatarFile() != null && !TextUtils.isEmpty(userInfo.getAvatarFile().getUrl()) && !userInfo.getAvatarFile().getUrl().equals(
                    mImgFace.getTag(R.id.mine_faceimg))) {
                // 如果头像数据存在，且不是刚刚加载过的头像，则显示该数据
                GlideUtils.loadCircleImage(getActivity(),
                        userInfo.getAvatarFile().getUrl(), mImgFace);
                mImgFace.setTag(R.id.mine_faceimg, userInfo.getAvatarFile().getUrl());
            }
            // A verified value of 1 shows the official icon even when badges exist. Otherwise any
            // badge shows the token icon, and with neither the icon is hidden.
            if (userInfo.getVerified() == 1) {
                mImgIdentity.setImageResource(R.mipmap.ic_official);
                mImgIdentity.setVisibility(View.VISIBLE);
            } else {
                if (userInfo.getBadges() != null && userInfo.getBadges().size() > 0) {
                    mImgIdentity.setImageResource(R.mipmap.ic_token);
                    mImgIdentity.setVisibility(View.VISIBLE);
                } else {
                    mImgIdentity.setVisibility(View.GONE);
                }

            }
            // If name, phone and email are all empty, the username text keeps what it showed
            // before.
            if (TextUtils.isEmpty(userInfo.getName())) {
                if (!TextUtils.isEmpty(userInfo.getPhone())) {
                    // 如果用户没有昵称，则显示手机号
                    mTvUsername.setText(userInfo.getPhone());
                } else if (!TextUtils.isEmpty(userInfo.getEmail())) {
                    // 如果用户没有昵称，也没有手机号，则显示邮箱
                    mTvUsername.setText(userInfo.getEmail());
                }
            } else {
                mTvUsername.setText(userInfo.getName());
            }
            if (TextUtils.isEmpty(userInfo.getBio())) {
                mTvIntroduction.setText(getString(R.string.text_mine_no_introduction));
            } else {
                mTvIntroduction.setText(userInfo.getBio());
            }

            mTvTopicCount.setText("" + userInfo.getPostsCount());
            mTvFansCount.setText("" + userInfo.getFollowersCount());
            mTvFollowerCount.setText("" + userInfo.getFriendsCount());
        } else {
            mBtnLoginOut.setVisibility(View.GONE);
            mTvTopicCount.setText(String.valueOf(0));
            mTvFansCount.setText(String.valueOf(0));
            mTvFollowerCount.setText(String.valueOf(0));

            mImgFace.setImageResource(R.mipmap.ic_default_faceimg);
            mImgIdentity.setVisibility(View.GONE);
            // Resetting the tag to "" makes the next logged-in redraw load its avatar even when
            // the URL matches one loaded earlier.
            mImgFace.setTag(R.id.mine_faceimg, "");

            mTvIntroduction.setText(getString(R.string.text_mine_no_introduction));
            mTvUsername.setText("暂未登录");
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows come from MineIntent.values(), so a new enum constant adds a menu row.
        BaseQuickAdapter<MineIntent, BaseViewHolder> mineAdapter = new
                BaseQuickAdapter<MineIntent, BaseViewHolder>(
                R.layout.item_mine, Arrays.asList(MineIntent.values())
        ) {
            @Override
            protected void convert(BaseViewHolder helper, MineIntent item) {
                helper.setText(R.id.item_mine_title, item.title);
            }
        };
        mineAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Entries without a URL, other than ContactUs, open through SimpleRouter with only
            // page_title. The rest open by a plain Intent carrying page_title and page_url. So
            // MyProperty and ProjectPartyConfig take the first path, while InviteFriend (it has a
            // URL) and ContactUs (matched by its title) take the second, ContactUs with an empty
            // page_url.
            if (TextUtils.isEmpty(mineAdapter.getItem(position).url) && !mineAdapter.getItem(position).title.equals(MineIntent.ContactUs.title)) {
                Bundle bundle = new Bundle();
                bundle.putString("page_title", mineAdapter.getItem(position).title);
                SimpleRouter.startActivity(this, getActivity(), mineAdapter.getItem(position).clazz,
                        bundle);
            } else {
                Intent intent = new Intent(getActivity(), mineAdapter.getItem(position).clazz);
                Bundle bundle = new Bundle();
                bundle.putString("page_title", mineAdapter.getItem(position).title);
                bundle.putString("page_url", mineAdapter.getItem(position).url);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mineAdapter);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // userId is added only when a user is cached; otherwise topic, fans and followers get an
        // empty bundle. The profile route gets no bundle at all.
        if (UserManager.getInstance().getUserInfo() != null) {
            bundle.putInt("userId", UserManager.getInstance().getUserInfo().getId());
        }
        switch (v.getId()) {
            case R.id.mine_to_profile:
                // 跳转到个人设置
                SimpleRouter.startActivity(this, getActivity(), MyProfileActivity.class);
                break;
            case R.id.mine_to_my_topic:
                // 跳转到我的话题
                SimpleRouter.startActivity(this, getActivity(), MyTopicActivity.class, bundle);
                break;
            case R.id.mine_to_fans:
                // 跳转到粉丝
                SimpleRouter.startActivity(this, getActivity(), FansActivity.class, bundle);
                break;
            case R.id.mine_to_followers:
                // 跳转到关注
                SimpleRouter.startActivity(this, getActivity(), FollowersActivity.class, bundle);
                break;
            case R.id.mine_loginOut_button:
                showLoginOutTips();
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button clears the user cached in UserManager;
     * cancel just closes the dialog.
     */
    private void showLoginOutTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage("是否退出登录?");
        builder.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        UserManager.getInstance().clearUserInfo();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 订阅事件
     *
     * @param event eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        // Only CODE_REFRESH_USER_INFO is handled. It redraws from the cached UserManager data without a network
        // call.
        switch (event.getCode()) {
            case EventBusUtils.CODE_REFRESH_USER_INFO:
                refreshUserInfo(UserManager.getInstance().getUserInfo());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets other screens ask this header to redraw from the cache; the subscription is removed
        // in onDestroy.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //是否需要读取用户信息
        if (mHasLoadOnce) {
            // When neither SpUtils flags a refresh nor a user is logged in, no fetch happens and
            // the header keeps its cached state.
            if (SpUtils.isNeedToRefresh() || UserManager.getInstance().isLogin()) {
                getUserInfo();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a fragment transaction hides or shows this fragment. On show it applies
        // onResume's fetch rule without waiting for mHasLoadOnce.
        if (hidden) {
            mIsVisible = false;
        } else {
            mIsVisible = true;
            //是否需要读取用户信息
            if (SpUtils.isNeedToRefresh() || UserManager.getInstance().isLogin()) {
                getUserInfo();
            }
        }
    }

    private void getUserInfo() {
        RetrofitManager.getInstance().with(this).setObservable(RetrofitManager.getHttpService().getUserInfo(), false).subscribe(new DefaultObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                mHasRetried = false;
                // The fetched user replaces the cache before the header is redrawn from it.
                UserManager.getInstance().saveUserInfo(userInfo);
                refreshUserInfo(userInfo);
                // With the flag cleared, later resumes fetch again only while a user is logged in.
                SpUtils.setNeedToRefresh(false);
            }

            @Override
            public void onError(Throwable e) {
                // Retries once at once, only for connection, host lookup or interrupted I/O errors
                // (which include socket timeouts), and only while the device reports a connection.
                // Other errors, or a failed retry, leave the header unchanged.
                if (!mHasRetried && (e instanceof ConnectException
                        || e instanceof UnknownHostException
                        || e instanceof InterruptedIOException) && NetworkUtils.isConnected()) {
                    // Setting the flag before the second call sends a repeated failure to the else
                    // branch. For example, two ConnectExceptions in a row give one retry, after
                    // which the flag returns to false.
                    mHasRetried = true;
                    getUserInfo();

                } else {
                    mHasRetried = false;
                }
            }
        });
    }

}
