/*
 * Hosts the topic lists as ViewPager pages with a MagicIndicator tab strip, and has a button that
 * opens TopicPublishActivity for a result. initView builds the pager and then sets mHasLoadOnce.
 * clickRefresh, onResume and onHiddenChanged check that flag before they use mAdapter. A topic
 * returned from publishing is added to the first page. A user returned from the avatar screen has
 * their follow state passed to every page through afterFollowRefreshUI.
 */
package com.ixradex.market.code.topic.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseFragment;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.base.adapter.MyPagerAdapter;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.other.utils.user.SimpleRouter;
import com.velviro.idea.function.statusbar.StatusBarUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * @Description 主题fragment
 */
public class TopicFragment extends BaseFragment {
    private ImageView mImgToPublish;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private MagicIndicator mMagicIndicator;
    /**
     * The length of this array sets the page count, the offscreen limit and the number of tab
     * titles. Each index also goes to TopicListFragment.newInstance.
     */
    private String[] mTabs = {"最新", "关注"};
    /**
     * False until initView has created mAdapter. The methods that read the pager check it first.
     */
    private boolean mHasLoadOnce;

    @Override
    protected int setContentView() {
        return R.layout.fragment_topic;
    }

    @Override
    protected void findViewById(View view) {
        mImgToPublish = $(R.id.to_publish_topic, view);
        mViewPager = $(R.id.topic_viewpager, view);
        mMagicIndicator = $(R.id.topic_magicIndicator, view);
        StatusBarUtils.setStatusBarHeight(getActivity(), $(R.id.status_bar, view));
    }

    @Override
    protected void setListener() {
        mImgToPublish.setOnClickListener(v -> {
            // Uses request code PUBLISH_TOPIC, which onActivityResult checks for.
            SimpleRouter.startActivityForResult(this, getActivity(), TopicPublishActivity.class, MyRequestCode.PUBLISH_TOPIC);
        });
    }


    @Override
    protected void initView() {
        initViewPagerAndTabLayout();
        mHasLoadOnce = true;
    }

    @Override
    protected void initData() {

    }

    private void initViewPagerAndTabLayout() {
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < mTabs.length; i++) {
            // The tab index tells each page which list it is. Page 0 is the one that gets newly
            // published topics.
            mAdapter.addFragment(TopicListFragment.newInstance(i), mTabs[i]);
        }
        // A limit equal to the tab count keeps every page's view alive when the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(mTabs.length);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);

        mMagicIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles across the full width. getTitleWeight returns 1.0, so
        // each tab gets an equal share.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTabs == null ? 0 : mTabs.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setText(mTabs[index]);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.black));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
                // Tapping a title switches the pager to that tab's page.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In wrap-content mode the underline is as wide as the title text.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeColor));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the tab strip's selection and scrolling in step with the pager.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }


    /**
     * 刷新
     */
    public void clickRefresh() {
        // Only the page that is showing is refreshed.
        if (mHasLoadOnce) {
            ((TopicListFragment) mAdapter.getItem(mViewPager.getCurrentItem())).clickRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal PUBLISH_TOPIC before the returned
        // topic is used.
        if (requestCode == MyRequestCode.PUBLISH_TOPIC && resultCode == MyRequestCode.PUBLISH_TOPIC) { //发布主题
            if (data != null) {
                ((TopicListFragment) mAdapter.getItem(0)).addMyPublishTopic((Topic) data.getSerializableExtra("topic"));
            }
        } else if (requestCode == MyRequestCode.FROM_TOPIC_FACE && MyRequestCode.FROM_TOPIC_FACE == resultCode) {
            if (data != null) {
                //在头像界面点击返回时，首页无论在什么页面都要执行关注刷新操作
                UserInfo userInfo = (UserInfo) data.getSerializableExtra("info");
                // The returned user's id and follow state go to every page, not just the one
                // showing.
                afterFollowRefreshUI(userInfo.getId(), userInfo.getIsFollowing());
            }
        }
    }


    /**
     * 关注状态变化后刷新各列表UI
     */
    public void afterFollowRefreshUI(int userId, int isFollow) {
        // The cast holds because initViewPagerAndTabLayout adds only TopicListFragment pages.
        for (Fragment fragment : mAdapter.getFragmentList()) {
            ((TopicListFragment) fragment).afterFollowRefreshUI(userId, isFollow);
        }
    }

    /**
     * 该界面已显示在前台时走此方法
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mHasLoadOnce) {
            // Each time this fragment resumes after setup, it calls setUserVisibleHint(true) on
            // the page that is showing.
            mAdapter.getItem(mViewPager.getCurrentItem()).setUserVisibleHint(true);
        }
    }

    /**
     * 该界面显示或隐藏时走此方法，显示时hidden为false
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mHasLoadOnce) {
            if (!hidden) {
                // Only the show case is passed on. Hiding this fragment does not call
                // setUserVisibleHint(false).
                mAdapter.getItem(mViewPager.getCurrentItem()).setUserVisibleHint(!hidden); //若该界面再次显示时走此方法
            }
        }
    }

}
