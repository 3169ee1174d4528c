/*
 * Builds the market home screen: a banner carousel, a horizontal top-apps row, and category tabs
 * that each hold an ApkListFragment in a ViewPager. It implements the presenter's view contract,
 * so MarketPresenter calls the add*Data and failure callbacks, and child pages reach the same
 * presenter through getHomePresenter; list results come back here with a tab position and are
 * forwarded to that page. The mHasLoad* flags make a pull-to-refresh fetch only the sections not
 * yet loaded, and once categories exist it reloads just the visible page. mFailureCount decides
 * when the whole screen falls back to the error view.
 */
package com.ixradex.market.code.market.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseFragment;
import com.ixradex.market.base.adapter.MyPagerAdapter;
import com.ixradex.market.code.WebActivity;
import com.ixradex.market.code.market.adapter.TopApkListAdapter;
import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.bean.BannerBean;
import com.ixradex.market.code.market.bean.BannerList;
import com.ixradex.market.code.market.bean.Classify;
import com.ixradex.market.code.market.bean.ClassifyList;
import com.ixradex.market.code.market.bean.DataType;
import com.ixradex.market.code.market.contract.MarketContract;
import com.ixradex.market.code.market.presenter.MarketPresenter;
import com.ixradex.market.other.custom.tablayout.ColorTransitionTabTitleView;
import com.ixradex.market.other.custom.tablayout.TabTitleView;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class MarketFragment extends BaseFragment implements MarketContract.View, OnRefreshListener {

    private LinearLayout mLlSearch;
    private LinearLayout mLlTop;
    private RecyclerView mRvTop;
    private SmartRefreshLayout mRefreshLayout;
    private AppBarLayout mAppBarLayout;
    private Banner mBanner;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    private MyPagerAdapter mPagerAdapter;

    /**
     * Banner and classify failures since the last refresh. The error view is shown at exactly two:
     * with neither of them loaded nothing else ends the loading view, whether the top list loads
     * or not.
     */
    private int mFailureCount = 0;

    /**
     * Built with this fragment as both arguments; child pages share it through getHomePresenter,
     * so it must exist before any page calls onRefresh.
     */
    private MarketPresenter mPresenter = new MarketPresenter(this, this);

    /**
     * Each flag is set once its section has loaded and is not reset on refresh, so onRefresh skips
     * that section from then on.
     */
    private boolean mHasLoadBanner, mHasLoadTop, mHasLoadClassify, mHasLoadOnce;

    @Override
    protected int setContentView() {
        return R.layout.fragment_market;
    }

    @Override
    protected void findViewById(View view) {

        mLlSearch = $(R.id.home_search, view);
        mLlTop = $(R.id.home_top_layout, view);
        mRvTop = $(R.id.home_top_recyclerView, view);
        mRefreshLayout = $(R.id.smart_refresh_layout, view);
        mAppBarLayout = $(R.id.home_appBarLayout, view);
        mBanner = $(R.id.home_banner, view);
        mMagicIndicator = $(R.id.home_magicIndicator, view);
        mViewPager = $(R.id.home_viewPager, view);

        // 透明状态栏高度
        StatusBarUtils.setStatusBarHeight(getActivity(), $(R.id.status_bar, view));
    }

    @Override
    protected void setListener() {
        mLlSearch.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
    }

    @Override
    protected void initView() {

        initLoadingLayout(mRefreshLayout);
        initRefreshLayout();
    }

    @Override
    protected void initData() {
        showLoading();
        // The first load takes the same path as a pull-to-refresh, with the loading view already
        // showing.
        onRefresh(mRefreshLayout);
    }

    public void clickRefresh() {
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initBanner(BannerList data) {
        
        // A missing or empty banner list is filled with two bundled images so the carousel still
        // shows; addBannerData never passes null here, so data itself can be written to.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            BannerBean banner1 = new BannerBean(R.drawable.banner1);
            BannerBean banner2 = new BannerBean(R.drawable.banner2);
            List<BannerBean> defaultList = new ArrayList<>();
            defaultList.add(banner1);
            defaultList.add(banner2);
            data.setList(defaultList);
        }

        mBanner.setImages(data.getList())
            .setImageLoader(new GlideImageLoader())
            .setDelayTime(5000) // 设置轮播时间
            .start();

        mBanner.setVisibility(View.VISIBLE);
        // 点击监听
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Clicks on banners without a URL do nothing, and only http and https links are
                // followed.
                if (!TextUtils.isEmpty(data.getList().get(position).getUrl())) {
                    String url = data.getList().get(position).getUrl();
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();

                    // 限制URL格式
                    if (!TextUtils.isEmpty(scheme) && (scheme.equals("http") || scheme.equals("https"))) {
                        // 站内
                        if (url.startsWith("https://www.market-host.example/item/")) {
                            // The part after the fixed item-page prefix becomes the detail id, so
                            // the prefix followed by 42 gives id 42.
                            String id = url.replace("https://www.market-host.example/item/", "");
                            Intent intent = new Intent(getActivity(), ApkDetailActivity.class);
                            intent.putExtra("id", id);
                            // The detail screen is started from the visible list page so that
                            // page's onActivityResult redraws its download states; before
                            // categories load, in-site links do nothing.
                            if (mPagerAdapter != null) {
                                ApkListFragment apkListFragment = (ApkListFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());  // 获取当前应用列表页
                                apkListFragment.startActivityForResult(intent, ApkListFragment.REQUEST_DOWNLOAD_DETAIL_PAGE);  // 下载详情页
                            }
                        } else {
                            // Other web links open in WebActivity with an empty page title.
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("page_title", "");
                            bundle.putString("page_url", url);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }  
                }
            }
        });

        // A loaded banner alone is enough to replace the loading view.
        mHasLoadBanner = true;
        showContent();
    }

    private void initViewPagerAndTabLayout(ClassifyList data) {

        // Tabs are built only for a non-empty list; otherwise mHasLoadClassify stays false and the
        // next refresh asks for categories again.
        if (data != null && data.getList() != null && data.getList().size() != 0) {

            mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
            for (int i = 0; i < data.getList().size(); i++) { 
              // The loop index is the page's position, the same index addAppListData and
              // onListFailure use to find the page.
              mPagerAdapter.addFragment(ApkListFragment.newInstance(data.getList().get(i).getId(), i), data.getList().get(i).getName());
            }

            mViewPager.setAdapter(mPagerAdapter); 
            // The offscreen limit equals the page count, e.g. 6 for six categories, so no page is
            // torn down when swiping away from it.
            mViewPager.setOffscreenPageLimit(data.getList().size());
            mMagicIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

            // 配置指示器
            CommonNavigator commonNavigator = new CommonNavigator(getActivity());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {

                @Override
                public int getCount() {
                    // Reports zero tabs until the pager adapter exists.
                    return mPagerAdapter == null ? 0 : mPagerAdapter.getCount();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    TabTitleView tabTitleView = new ColorTransitionTabTitleView(context);
                    tabTitleView.setTextSize(16);
                    tabTitleView.setText(mPagerAdapter.getPageTitle(index));
                    tabTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.black));
                    tabTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
                    // Tapping a tab selects the matching page.
                    tabTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index));

                    return tabTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // 配置指示器
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                    indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                    indicator.setColors(ContextCompat.getColor(getActivity(), R.color.themeColor));
                    return indicator;
                }
            });

            mMagicIndicator.setNavigator(commonNavigator);
            // Binding makes the indicator follow page swipes and selection.
            ViewPagerHelper.bind(mMagicIndicator, mViewPager);
            mHasLoadClassify = true;
            showContent();
        }
    }

    @Override
    public void addBannerData(BannerList data) {

        // A null result is replaced by an empty list, which initBanner then fills with the bundled
        // images.
        initBanner(data != null ? data : new BannerList());

        // Whichever section arrives first ends the pull-to-refresh spinner.
        if (mRefreshLayout.isRefreshing()) {
          mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void addTopApkListData(ApkList apkList) {

        // An empty top list hides the row; mHasLoadTop is set either way, so the top list is not
        // requested again.
        if (apkList != null && apkList.getList() != null && apkList.getList().size() > 0) {
            mRvTop.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            TopApkListAdapter topAdapter = new TopApkListAdapter(getActivity(), 4.5, R.layout.item_top_apk_list);
            topAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                Intent intent = new Intent(getActivity(), ApkDetailActivity.class);
                intent.putExtra("data", topAdapter.getItem(position));
                startActivityForResult(intent, ApkListFragment.REQUEST_DOWNLOAD_DETAIL_PAGE);
            });

            mRvTop.setAdapter(topAdapter);
            topAdapter.setNewData(apkList.getList());
            mLlTop.setVisibility(View.VISIBLE);
        } else {
            mLlTop.setVisibility(View.GONE);
        }
        mHasLoadTop = true;
    }

    @Override
    public void addClassifiesData(ClassifyList data) {

        initViewPagerAndTabLayout(data);

        if (mRefreshLayout.isRefreshing()) {
          mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void addAppListData(ApkList data, int position) {

        ((ApkListFragment) mPagerAdapter.getItem(position)).addApkListData(data);

        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void onFailure(DataType type, Throwable t) {

        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        }

        // Only banner and classify failures count; a top-list failure just stops the spinner.
        if (type != DataType.Top) {
            mFailureCount++;
        }
        // The check is for equality, so a later failure does not show the error view again.
        if (mFailureCount == 2) {
            showError();
        }
    }

    @Override
    public void onListFailure(int position, Throwable t) {

        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        }

        ((ApkListFragment) mPagerAdapter.getItem(position)).onListFailure(t);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        // Reset so only this refresh's failures count: with the banner already loaded, only
        // categories are requested, one failure is the most possible, and the error view stays
        // hidden.
        mFailureCount = 0;

        if (!mHasLoadBanner) {
            mPresenter.getBanner();
        }

        if (!mHasLoadTop) {
            mPresenter.getTopApkList();
        }

        // Once categories exist, only the visible list page reloads, e.g. the third tab's page
        // when index 2 is showing.
        if (!mHasLoadClassify) {
            mPresenter.getClassifies();
        } else {
            // 仅刷新当前应用列表
            ((ApkListFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem())).onRefresh();
        }
    }

    public MarketPresenter getHomePresenter() {
        return mPresenter;
    }

    /**
     * Loads each carousel item, which is always a BannerBean; an item with no image file uses its
     * bundled drawable, as the defaults from initBanner do.
     */
    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            if (((BannerBean) path).getImageFile() == null) {
                GlideUtils.loadImage(context, ((BannerBean) path).getDefaultRes(), imageView);
            } else {
                GlideUtils.loadImage(context, ((BannerBean) path).getImageFile().getUrl(), imageView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay resumes on resume and pauses on stop; the null checks cover calls made before
        // the views are bound.
        if (mBanner != null) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }
}
