/*
 * Fragment that waits to call initData until its view has been built and it has been marked
 * visible to the user, whichever happens last. After loading, both flags are reset, so the next
 * load needs a freshly created view and a fresh visible hint. The LoadingLayout setup gives
 * subclasses hooks to customise each state and starts in the loading state.
 */
package com.ixradex.market.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviro.idea.view.LoadingLayout;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class LazyLoadFragment extends RxFragment {
    // Fragment 的View加载完毕的标记
    private boolean mIsInitView = false;
    // Fragment对用户可见的标记
    private boolean mIsVisible = false;
    protected View mRootView;

    private LoadingLayout mLoadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setContentView(), container, false);
        getArgumentsData();
        findViewById(mRootView);
        setListener();
        initView();
        mIsInitView = true;
        // setUserVisibleHint can arrive before the view exists. Checking here covers that order,
        // and the check in setUserVisibleHint covers the other.
        isCanLoadData();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view destroyed before it loaded is not ready any more; the recreated view sets it again.
        mIsInitView = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mIsVisible = true;
            isCanLoadData();
        } else {
            mIsVisible = false;
        }

    }

    /**
     * Example: the visible hint arrives first (mIsVisible true, mIsInitView false, so it returns).
     * Then onCreateView sets mIsInitView, and this call runs initData. Clearing both flags
     * afterwards means that becoming visible again without a recreated view does not reload.
     */
    private void isCanLoadData() {
        if (!mIsInitView || !mIsVisible) {
            return;
        }

        initData();
        mIsInitView = false;
        mIsVisible = false;


    }

    /**
     * setLoading, setError and setEmpty run before the retry listener is set and the loading state
     * is shown, so subclass changes apply from the first display.
     */
    public void initLoadingLayout(View view) {

        mLoadingLayout = LoadingLayout.wrap(view);
        setLoading(mLoadingLayout);
        setError(mLoadingLayout);
        setEmpty(mLoadingLayout);
        initLoadingLayout();
    }

    private void initLoadingLayout() {
        mLoadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        showLoading();
    }

    /**
     * The show methods need initLoadingLayout to have run first, because mLoadingLayout is null
     * until then.
     */
    public void showContent() {
        mLoadingLayout.showContent();
    }

    public void showError() {
        mLoadingLayout.showError();
    }

    public void showLoading() {
        mLoadingLayout.showLoading();
    }

    public void showEmpty() {
        mLoadingLayout.showEmpty();
    }

    protected abstract int setContentView();

    protected abstract void findViewById(View view);

    protected void setListener() {
    }

    protected abstract void initView();

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    protected abstract void initData();

    protected void getArgumentsData() {

    }


    protected void setError(LoadingLayout loadingLayout) {

    }

    protected void setEmpty(LoadingLayout loadingLayout) {

    }

    protected void setLoading(LoadingLayout loadingLayout) {

    }

    protected <T extends View> T $(int resId, View view) {
        return (T) view.findViewById(resId);
    }


}
