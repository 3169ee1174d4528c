/*
 * Login screen with two tabs, phone and email, each a fragment in a ViewPager under a
 * MagicIndicator tab strip. mTabs gives both the pager titles and the indicator labels, so index 0
 * is the phone tab and index 1 the email tab in both. ViewPagerHelper links the two, so swiping
 * moves the indicator and tapping a title moves the pager. Each fragment finishes this activity
 * itself after a successful login, with result LOGIN.
 */
package com.ixradex.market.code.user.widget.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.base.adapter.MyPagerAdapter;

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
 * 用户登录
 */
public class LoginActivity extends BaseActivity {

    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private boolean mHasLoadOnce;
    private MyPagerAdapter mAdapter;
    /**
     * The order must match the addFragment calls below, or labels would point at the wrong
     * fragment.
     */
    private String[] mTabs = {"手机", "邮箱"};

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle(R.string.text_login);
    }

    @Override
    protected void findViewById() {
        mMagicIndicator = $(R.id.login_magicIndicator);
        mViewPager = $(R.id.login_viewpager);
    }

    @Override
    protected void initView() {
        initViewPagerAndTabLayout();
    }

    private void initViewPagerAndTabLayout() {
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mAdapter.addFragment(new PhoneLoginFragment(), mTabs[0]);
        mAdapter.addFragment(new EmailLoginFragment(), mTabs[1]);
        // A limit of 2 with two pages keeps both fragments alive, so typed text and a running SMS
        // countdown survive switching tabs.
        mViewPager.setOffscreenPageLimit(mTabs.length);
        mViewPager.setAdapter(mAdapter);
        // The phone tab is shown first.
        mViewPager.setCurrentItem(0);

        mMagicIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads titles over the full width; with a weight of 1.0 each of the two
        // titles gets half.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null array, though mTabs is set when the field is declared.
                return mTabs == null ? 0 : mTabs.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // This title view blends from the normal to the selected color as the pager
                // scrolls between tabs.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setText(mTabs[index]);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(LoginActivity.this, R.color.gray));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(LoginActivity.this,
                        R.color.themeColor));
                // index is fixed per title, so tapping title 1 always moves the pager to the email
                // fragment.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline width follows the title text width rather than the full tab width.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                // Converts a 3dp corner radius to pixels for the current screen density.
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setColors(ContextCompat.getColor(LoginActivity.this, R.color.themeColor));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Bound only after the navigator is set, so page changes drive an indicator that already
        // has its titles.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }
}
