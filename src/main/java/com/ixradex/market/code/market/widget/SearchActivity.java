/*
 * Searches the app list by text and shows past queries as a tappable history. A search starts from
 * the editor's send or Enter action, the search button or a history row. Each goes through
 * onRefresh, which asks SearchPresenter for page 1. Answers arrive in refreshSuccess or
 * refreshFail, and bottom load-more asks for the following pages through loadMoreSuccess and
 * loadMoreFail. The history panel and the result panel take turns on screen. mNewSearch, mSearch
 * and mPage link these calls so that later pages follow the query of the list being shown.
 */
package com.ixradex.market.code.market.widget;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.market.adapter.ApkListAdapter;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.contract.SearchContract;
import com.ixradex.market.code.market.presenter.SearchPresenter;
import com.ixradex.market.other.utils.SpUtils;
import com.velviro.idea.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SearchActivity extends BaseActivity implements SearchContract.View, OnLoadMoreListener {


    private EditText mEdtInput;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvHistory;
    private RecyclerView mRvContent;
    private BaseQuickAdapter<String, BaseViewHolder> mHistoryAdapter;
    private LinearLayout mLlHistory;
    private TextView mTvSearch;
    private ImageView mImgDeleteHistory;
    /**
     * Receives this activity as its view; the result callbacks below are this screen's side of
     * SearchContract.View.
     */
    private SearchPresenter mPresenter = new SearchPresenter(this);
    /**
     * Number of the last page loaded for mSearch. refreshSuccess sets it to 1 and load-more asks
     * for mPage + 1, so the first load-more after a search requests page 2.
     */
    private int mPage;
    private boolean mHasLoadOnce;
    /**
     * Query of the shown list, taken over from mNewSearch when its search answers. Load-more reuses
     * it, so editing the box or a failed new search does not change the query for later pages.
     */
    private String mSearch;
    /**
     * Query captured at the last new search, still waiting for its answer.
     */
    private String mNewSearch;
    private ApkListAdapter mApkAdapter;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void findViewById() {
        mRefreshLayout = $(R.id.smart_refresh_layout);
        mRvContent = $(R.id.search_content_recyclerView);
        mRvHistory = $(R.id.search_history_recyclerView);
        mLlHistory = $(R.id.search_history_layout);
        mEdtInput = $(R.id.search_input);
        mTvSearch = $(R.id.search);
        mImgDeleteHistory = $(R.id.search_delete_all_history);
    }

    @Override
    protected void setListener() {
        // Pull-to-refresh is off, so the layout only drives load-more at the bottom. New searches
        // come from the box, the button or a history row.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(this);
        mEdtInput.setOnEditorActionListener((v, actionId, event) -> {
            // IME actions pass a null event, so the null check lets the send action through. Any
            // Enter key also searches, on key down only. Returning false keeps default editor
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                onRefresh();
            }
            return false;
        });
        mEdtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box brings the history back. The result list returns only when a
                // later search finds data.
                if (s.length() == 0) {
                    showHistory(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTvSearch.setOnClickListener(v -> onRefresh());
        mImgDeleteHistory.setOnClickListener(v -> {
            // The list is reloaded from SpUtils after clearing, so it shows whatever the store
            // holds afterwards.
            SpUtils.clearSearchHistory();
            mHistoryAdapter.setNewData(SpUtils.getSearchHistoryList());
        });
    }

    @Override
    protected void initView() {
        setBackBtn();
        initHistoryRecyclerView();
    }

    @Override
    protected void initData() {
        // Relies on initView having created mHistoryAdapter in initHistoryRecyclerView.
        mHistoryAdapter.setNewData(SpUtils.getSearchHistoryList());
    }

    private void initHistoryRecyclerView() {
        mRvHistory.setLayoutManager(new LinearLayoutManager(this));
        mHistoryAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.item_search_history_text, item);
            }
        };
        mHistoryAdapter.setOnItemClickListener((adapter, view, position) -> {
            mEdtInput.setText(mHistoryAdapter.getItem(position));
            // The cursor goes to the end of the chosen text, for example to 5 for a five-character
            // entry, before onRefresh reads the box through getSearch.
            mEdtInput.setSelection(mHistoryAdapter.getItem(position).length());
            onRefresh();
        });
        mRvHistory.setAdapter(mHistoryAdapter);
    }

    /**
     * Called lazily by onRefresh on the first search, so the result list has no adapter before
     * that.
     */
    private void initApkRecyclerView() {
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mApkAdapter = new ApkListAdapter(this);
        mApkAdapter.setOnItemClickListener(position -> {
            Apk data = mApkAdapter.getData(position);
            Intent intent = new Intent(this, ApkDetailActivity.class);
            intent.putExtra("data", data);
            // The tapped Apk goes under the "data" extra, with the request code that
            // ApkListFragment defines for the detail page.
            startActivityForResult(intent, ApkListFragment.REQUEST_DOWNLOAD_DETAIL_PAGE);
        });
        mRvContent.setAdapter(mApkAdapter);
    }

    public void onRefresh() {
        if (mApkAdapter == null) {
            initApkRecyclerView();
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow
                (mEdtInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        // Load-more stays off while page 1 is pending, so it cannot ask for a later page of the
        // old query. refreshSuccess and refreshFail turn it back on.
        mRefreshLayout.setEnableLoadMore(false);
        mNewSearch = getSearch();
        mPresenter.getAppListWithSearch(mNewSearch, 1);

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPresenter.getAppListWithSearch(mSearch, mPage + 1);
    }

    @Override
    public void refreshSuccess(ApkList data) {
        // Only now does the new query become the one that load-more pages through.
        mSearch = mNewSearch;
        mRefreshLayout.setEnableLoadMore(true);
        // A null, missing or empty list leaves the current results and panel as they are and shows
        // a toast. The page counter and the history below are updated either way.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            mApkAdapter.setData(data.getList());
            showHistory(false);
        } else {
            ToastUtils.showToast("查无数据");
        }
        mPage = 1;
        mHasLoadOnce = true;
        mRefreshLayout.setNoMoreData(false);
        // The query is stored through SpUtils and the history redrawn from it, even when nothing
        // was found.
        SpUtils.setSearchHistory(mSearch);
        mHistoryAdapter.setNewData(SpUtils.getSearchHistoryList());
    }

    @Override
    public void loadMoreSuccess(ApkList data) {
        // An empty or missing page marks the end, so the footer stops asking for more.
        if (data != null && data.getList() != null && data.getList().size() != 0) {
            mApkAdapter.appendData(data.getList());
            mRefreshLayout.finishLoadMore();
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        mPage++;
    }

    @Override
    public void refreshFail(Throwable throwable) {
        // Load-more then continues the previous query in mSearch, with the list and page
        // unchanged.
        mRefreshLayout.setEnableLoadMore(true);
    }

    @Override
    public void loadMoreFail(Throwable throwable) {
        // mPage is not advanced, so the next load-more asks for the same page again.
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void onFailure(Throwable e) {

    }

    @Override
    public String getSearch() {
        // The raw text is returned untrimmed, so an empty or blank box is sent as a query too.
        return mEdtInput.getText().toString();
    }

    private void showHistory(boolean isShowHistory) {
        if (isShowHistory) {
            mLlHistory.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        } else {
            mLlHistory.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
