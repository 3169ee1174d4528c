/*
 * Shows a paged, pull-to-refresh list of news items grouped under date headers, and lets the user
 * vote bullish or bearish on each item. Refresh and load-more gestures from SmartRefreshLayout ask
 * NewsListPresenter for page 1 or the next page. The presenter answers through the refresh and
 * load-more success and failure callbacks, which fill NewsListAdapter and feed the sticky-header
 * decoration. Each request disables the other gesture and its callback turns it back on, which
 * keeps the two from overlapping. mHasLoadOnce, set by the first successful refresh, chooses
 * between full-screen loading, error and empty states and an in-place refresh, and it gates
 * refreshes from clicks, resume and unhide.
 */
package com.ixradex.market.code.news.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseFragment;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.news.adapter.NewsListAdapter;
import com.ixradex.market.code.news.bean.News;
import com.ixradex.market.code.news.bean.NewsClassify;
import com.ixradex.market.code.news.bean.NewsListReturn;
import com.ixradex.market.code.news.contract.NewsClassifyContract;
import com.ixradex.market.code.news.contract.NewsListContract;
import com.ixradex.market.code.news.presenter.NewsClassifyPresenter;
import com.ixradex.market.code.news.presenter.NewsListPresenter;
import com.ixradex.market.other.custom.TimeLineDecoration;
import com.ixradex.market.other.custom.suspension.SuspensionDecoration;
import com.ixradex.market.other.utils.FragmentsManager;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.velviro.idea.utils.DateTimeUtil;
import com.velviro.idea.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class NewsFragment extends BaseFragment implements NewsListContract.View, NewsClassifyContract.View, OnRefreshLoadMoreListener {

    private String TAG = "NewsFragment";
    /**
     * mHasLoadOnce becomes true after the first successful refresh and is never reset here;
     * mHasAddTimeLine makes sure the timeline decoration is attached only once.
     */
    private boolean mHasLoadOnce, mHasAddTimeLine;
    /**
     * Sent as the classify id with every page request; nothing in this class changes it from its
     * initial value.
     */
    private String mClassifyId = "";
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private NewsListAdapter mAdapter;
    /**
     * Last page shown in the list: refreshSuccess resets it to 1, loadMoreSuccess advances it, and
     * onLoadMore requests mPage + 1.
     */
    private int mPage = 1;
    private SuspensionDecoration mItemTitleDecoration;
    private NewsListPresenter mPresenter = new NewsListPresenter(this);
    private NewsClassifyPresenter mClassifyPresenter = new NewsClassifyPresenter(this, this);
    private List<NewsClassify> mNewsClassifies;

    public NewsFragment() {
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_news;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // mRefreshLayout is passed here before super.onViewCreated runs, so findViewById must
        // already have assigned it.
        initLoadingLayout(mRefreshLayout);
        ((TextView) $(R.id.toolbar_title,view)).setText(getString(R.string.text_news));
        StatusBarUtils.setStatusBarHeight(getActivity(), $(R.id.status_bar,view));
        super.onViewCreated(view, savedInstanceState);
    }

    /***** 以下方法必需实现 *****/

    @Override
    protected void findViewById(View view) {
        mRefreshLayout = $(R.id.smart_refresh_layout,view);
        mRecyclerView = $(R.id.recyclerView,view);
    }

    @Override
    protected void initView() {
        initRefreshLayout();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        // The first load goes through the same path as pull-to-refresh; because mHasLoadOnce is
        // still false, the loading overlay is shown.
        onRefresh(mRefreshLayout);
        mClassifyPresenter.getNewsClassifies();
    }

    /**
     * 新闻分类
     */
    @Override
    public void addNewsClassifies(List<NewsClassify> newsClassifies) {
        mNewsClassifies = newsClassifies;
    }

    /***** 以上方法必需实现 *****/

    /**
     * 初始化 刷新布局
     */
    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * 初始化 列表
     */
    private void initRecyclerView() {
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//取消默认的刷新动画
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new NewsListAdapter(this);
        // Vote taps go to the presenter with the adapter position, and the result comes back
        // through seeMoreSuccess, seeEmptySuccess or cancelSeeSuccess with that same position.
        mAdapter.setAllChildClickListener(new NewsListAdapter.AllChildClickListener() {
            @Override
            public void seeNews(String newsId, int type, int position) {
                mPresenter.seeNews(newsId, type, position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Created without data; refreshSuccess supplies the items whose suspension tags become
        // header titles. The 30dp height and 13sp font size are converted to pixels for the
        // current display.
        mItemTitleDecoration = new SuspensionDecoration(getActivity(), null);
        mItemTitleDecoration.setmTitleHeight(DensityUtils.dp2px(getActivity(), 30));
        mItemTitleDecoration.setTitleFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getActivity().getResources().getDisplayMetrics()));
        mRecyclerView.addItemDecoration(mItemTitleDecoration);
    }

    /***** 以下方法主要用于处理界面用户操作 *****/

    /**
     * 此方法是专为 登陆后 需要执行刷新时
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any result equal to MyRequestCode.LOGIN triggers a
        // refresh, whatever the request code was.
        if (resultCode == MyRequestCode.LOGIN) {
            onRefresh(mRefreshLayout);
        }
    }

    /**
     * Converts each item's createdAt from UTC to local time. It stores the time of day for display
     * and sets the header tag that groups items by day.
     */
    private void handleDataTime(List<News> list) {
        for (News news : list) {
            String utcTime = news.getCreatedAt();
            String localTime = DateTimeUtil.GTMToLocal(utcTime, "yyyy-MM-dd HH:mm:ss");
            String dayString = DateTimeUtil.getMyDate(localTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm");
            // With the pattern "yyyy年MM月dd日 HH:mm", dayTime is the part before the first space
            // ("yyyy年MM月dd日"), monthAndDay is what follows "年" ("MM月dd日"), and timeString is the
            // part after the space ("HH:mm").
            String dayTime = dayString.substring(0, dayString.indexOf(" "));
            String monthAndDay = dayTime.substring(dayTime.indexOf("年") + 1, dayTime.length());
            String timeString = dayString.substring(dayString.indexOf(" ") + 1, dayString.length());
            news.setHourMinTime(timeString);
            // Items from today are tagged with "今天", the month and day, and
            // DateTimeUtil.getOurSelWeek(0), separated by tabs; other items use the full
            // year-month-day text, so each distinct day gets its own header.
            if (DateTimeUtil.isToday(localTime)) {
                news.setSuspensionTag("今天\t" + monthAndDay + "\t" + DateTimeUtil.getOurSelWeek(0));
            } else {
                news.setSuspensionTag(dayTime);
            }
        }
    }

    /***** 以下为SmartRefreshLayout刷新回调 *****/

    /**
     * 刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The full-screen loading state is shown only before the first success; later refreshes
        // rely on the pull header.
        if (!mHasLoadOnce) {
            showLoading();
        }
        // Load-more stays off until refreshSuccess, or refreshFail after the first load, turns it
        // back on.
        mRefreshLayout.setEnableLoadMore(false);
        // A refresh always asks for page 1; mPage is only reset once the response succeeds.
        mPresenter.getNews(mClassifyId, 1);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Refresh stays off until loadMoreSuccess or loadMoreFail turns it back on.
        mRefreshLayout.setEnableRefresh(false);
        mPresenter.getNews(mClassifyId, mPage + 1);
    }

    /**
     * 获取数据失败
     */
    @Override
    public void onFailure(Throwable throwable) {
    }

    /**
     * 获取数据成功
     */
    @Override
    public void refreshSuccess(NewsListReturn newsListReturn) {
        mRefreshLayout.setEnableLoadMore(true);
        // A null or empty response shows the empty state and leaves load-more disabled, because
        // the line below turns it off again.
        if (newsListReturn != null && newsListReturn.getList() != null && newsListReturn.getList().size() != 0) {
            //处理日期
            handleDataTime(newsListReturn.getList());
            mAdapter.setNewData(newsListReturn.getList());
            mItemTitleDecoration.setmDatas(newsListReturn.getList());
            // addItemDecoration stacks another decoration on every call, so the flag keeps
            // repeated refreshes from drawing the timeline twice.
            if (!mHasAddTimeLine) {
                mRecyclerView.addItemDecoration(new TimeLineDecoration(getActivity()));
                mHasAddTimeLine = true;
            }
            showContent();
        } else {
            showEmpty();
            mRefreshLayout.setEnableLoadMore(false);
        }
        mPage = 1;
        mHasLoadOnce = true;
        // Records this fragment's refresh as finished in FragmentsManager, the same TAG that
        // onResume and onHiddenChanged query.
        FragmentsManager.getInstance().addFragment(TAG);
        FragmentsManager.getInstance().setFragmentRefreshEnd(TAG);
        // Clears any no-more-data state left by finishLoadMoreWithNoMoreData, so paging can start
        // again from page 1.
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.finishRefresh();
    }

    /**
     * 刷新失败
     */
    @Override
    public void refreshFail(Throwable throwable) {
        // After a first load, a failed refresh keeps the old list and restores load-more. Before
        // it, the error state is shown and load-more stays off.
        if (mHasLoadOnce) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            showError();
        }
    }

    /**
     * 获取数据成功
     */
    @Override
    public void loadMoreSuccess(NewsListReturn newsListReturn) {
        mRefreshLayout.setEnableRefresh(true);
        if (newsListReturn != null && newsListReturn.getList() != null && newsListReturn.getList().size() != 0) {
            //处理日期
            handleDataTime(newsListReturn.getList());
            mAdapter.addData(newsListReturn.getList());
            mRefreshLayout.finishLoadMore();
        } else {
            // An empty page puts the footer into its no-more-data state until the next successful
            // refresh.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Advances even when the page was empty. For example, with mPage 1, page 2 is requested
        // and mPage becomes 2.
        mPage += 1;
    }

    /**
     * 加载更多失败
     */
    @Override
    public void loadMoreFail(Throwable throwable) {
        // mPage is left unchanged, so the next load-more asks for the same page again.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableRefresh(true);
    }

    /**
     * 看涨成功
     */
    @Override
    public void seeMoreSuccess(int type, int position) {
        // The bullish count goes up, and a previous vote type of 0 is taken back from the bearish
        // count. For example, bullish 5, bearish 3 and voteType 0 become 6, 2 and the new type.
        int bullish = mAdapter.getItem(position).getBullishCount() + 1;
        mAdapter.getItem(position).setBullishCount(bullish);
        if (mAdapter.getItem(position).getVoteType() == 0) {
            int bearish = mAdapter.getItem(position).getBearishCount() - 1;
            mAdapter.getItem(position).setBearishCount(bearish);
        }
        mAdapter.getItem(position).setVoteType(type);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * 看跌成功
     */
    @Override
    public void seeEmptySuccess(int type, int position) {
        int bearish = mAdapter.getItem(position).getBearishCount() + 1;
        mAdapter.getItem(position).setBearishCount(bearish);
        // This mirrors seeMoreSuccess: a previous vote type of 1 is taken back from the bullish
        // count.
        if (mAdapter.getItem(position).getVoteType() == 1) {
            int bullish = mAdapter.getItem(position).getBullishCount() - 1;
            mAdapter.getItem(position).setBullishCount(bullish);
        }
        mAdapter.getItem(position).setVoteType(type);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * 取消 成功
     */
    @Override
    public void cancelSeeSuccess(int type, int position) {
        // Only the count matching the current vote is lowered; any vote type other than 0 or 1
        // leaves both counts unchanged.
        switch (mAdapter.getItem(position).getVoteType()) {
            case 0:
                int bearish = mAdapter.getItem(position).getBearishCount() - 1;
                mAdapter.getItem(position).setBearishCount(bearish);
                break;
            case 1:
                int bullish = mAdapter.getItem(position).getBullishCount() - 1;
                mAdapter.getItem(position).setBullishCount(bullish);
                break;
        }
        // The vote type is updated after the counts, because the adjustments above read the old
        // value.
        mAdapter.getItem(position).setVoteType(type);
        mAdapter.notifyItemChanged(position);
    }

    public void clickRefresh() {
        // Ignored until the first load has succeeded, and while a refresh or load-more is already
        // running.
        if (!mHasLoadOnce || mRefreshLayout.isRefreshing() || mRefreshLayout.isLoading()) {
            return;
        }
        mRecyclerView.scrollToPosition(0);
        // autoRefresh runs the header animation and calls onRefresh through the listener set in
        // initRefreshLayout.
        mRefreshLayout.autoRefresh();
    }

    /**
     * 重写以下两个方法，处理刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        // The refresh is skipped before the first load, since initData already starts one.
        if (mHasLoadOnce) {
            if (FragmentsManager.getInstance().isNeedToRefresh(TAG)) {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers fragments switched by show and hide, which do not trigger onResume; hidden is
        // false when the fragment becomes visible again.
        if (mHasLoadOnce && !hidden) {
            if (FragmentsManager.getInstance().isNeedToRefresh(TAG)) {
                mRefreshLayout.autoRefresh();
            }
        }
    }
}
