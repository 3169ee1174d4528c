/*
 * Shows one category's paged list of apps inside the market screen and opens a detail screen when
 * an item is tapped. Requests go through the parent MarketFragment's presenter, tagged with this
 * page's position, and the parent routes each result back to addApkListData or onListFailure.
 * mIsRefreshing records whether the last request was a first-page load or a next-page load, so the
 * shared callback knows whether to replace or append, while mPage counts the pages already shown.
 * Running downloads tracked by the adapter block paging and are paused when the fragment is
 * destroyed.
 */
package com.ixradex.market.code.market.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.woblog.android.downloader.domain.DownloadInfo;

import com.ixradex.market.R;
import com.ixradex.market.base.LazyLoadFragment;
import com.ixradex.market.code.market.adapter.ApkListAdapter;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.bean.ApkList;
import com.velviro.idea.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ApkListFragment extends LazyLoadFragment implements OnLoadMoreListener {

    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    private ApkListAdapter mAdapter;

    private String mClassifyId;

    private int mPosition;

    private int mPage;

    private boolean mIsRefreshing;

    private boolean mHasLoadOnce;

    /**
     * Stores the category id and tab position in the arguments; getArgumentsData reads them back,
     * and the position is what MarketFragment uses to route presenter results to this page.
     */
    public static ApkListFragment newInstance(String classifyId, int position) {

        ApkListFragment apkListFragment = new ApkListFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("classifyId", classifyId);
        apkListFragment.setArguments(args);

        return apkListFragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_apk_list;
    }

    @Override
    protected void getArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mClassifyId = bundle.getString("classifyId");
            mPosition = bundle.getInt("position");
        }
    }

    @Override
    protected void findViewById(View view) {

        mRefreshLayout = $(R.id.smart_refresh_layout, view);
        mRecyclerView = $(R.id.recyclerView, view);
    }

    @Override
    protected void setListener() {
        mRefreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void initView() {
        initLoadingLayout(mRefreshLayout);
        // Pull-to-refresh is off here because the parent's refresh layout triggers first-page
        // reloads through onRefresh; only load-more stays active.
        mRefreshLayout.setEnableRefresh(false);
        initRecyclerView();
    }

    @Override
    protected void setLoading(LoadingLayout loadingLayout) {
        loadingLayout.setLoading(R.layout.loading_apklist_loading);
    }

    @Override
    protected void setEmpty(LoadingLayout loadingLayout) {
        loadingLayout.setEmpty(R.layout.loading_apklist_empty);
    }

    @Override
    protected void setError(LoadingLayout loadingLayout) {
        loadingLayout.setError(R.layout.loading_apklist_error);
    }

    @Override
    protected void initData() {

        showLoading();
        onRefresh();
    }

    private void initRecyclerView() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ApkListAdapter(getActivity());
        // The tapped item is passed whole to the detail screen, and the request code lets
        // onActivityResult redraw download states on return.
        mAdapter.setOnItemClickListener(position -> {
            Apk data = mAdapter.getData(position);
            Intent intent = new Intent(getActivity(), ApkDetailActivity.class);
            intent.putExtra("data", data);
            startActivityForResult(intent, REQUEST_DOWNLOAD_DETAIL_PAGE);
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Always asks for page 1; the flag makes addApkListData replace the list and reset mPage to 1.
     */
    public void onRefresh() {
        mIsRefreshing = true;
        ((MarketFragment) getParentFragment()).getHomePresenter().getAppList(mClassifyId, 1, mPosition);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        // Paging is refused while any download is running, and the load-more spinner is closed at
        // once.
        if (mAdapter.getAdapterDownloadManager().findAllDownloading().size() > 0) {
            mRefreshLayout.finishLoadMore();
        } else {
            // Asks for mPage + 1, e.g. page 3 after two pages; mPage itself only moves when the
            // result arrives.
            mIsRefreshing = false;
            ((MarketFragment) getParentFragment()).getHomePresenter().getAppList(mClassifyId, mPage + 1, mPosition);
        }
    }

    public void addApkListData(ApkList data) {

        if (mIsRefreshing) {

            if (data == null || data.getList() == null || data.getList().size() == 0) {
                // An empty first page shows the empty view only if nothing has returned before;
                // after that the current items stay.
                if (!mHasLoadOnce) {
                    showEmpty();
                    mRefreshLayout.setNoMoreData(true);
                }
            } else {
                mAdapter.setData(data.getList());
                mRefreshLayout.setNoMoreData(false);
                showContent();
            }

            // Set even when the result was empty, so the next load-more asks for page 2.
            mPage = 1;
            mHasLoadOnce = true;

        } else {

            // An empty next page sets no-more-data, which stays until a non-empty refresh clears
            // it.
            if (data == null || data.getList() == null || data.getList().size() == 0) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mAdapter.appendData(data.getList());
                mRefreshLayout.finishLoadMore();
            }

            // Raised even for an empty page.
            mPage++;
        }
    }

    public void onListFailure(Throwable e) {

        // The null check covers a failure arriving before the views are bound; after the first
        // returned result, failures only close the spinner and keep the content.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishLoadMore();
            if (!mHasLoadOnce) {
                showError();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Snapshotting into a local list means the loop walks a fixed set while pause() changes
        // download states.
        List<DownloadInfo> downloadingList = new ArrayList<>();
        downloadingList.addAll(mAdapter.getAdapterDownloadManager().findAllDownloading());

        for (int i = 0; i < downloadingList.size(); i++) {
            mAdapter.getAdapterDownloadManager().pause(downloadingList.get(i));
        }
    }

    public static final int REQUEST_DOWNLOAD_DETAIL_PAGE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOWNLOAD_DETAIL_PAGE) {
            // Redraws rows so download states changed on the detail screen show here.
            mAdapter.notifyDataSetChanged();  // 更新下载状态
        }
    }

}
