/*
 * Base fragment that inflates the layout from setContentView and runs the hooks getArgumentsData,
 * findViewById, setListener and initView inside onCreateView. initData is left to onViewCreated,
 * so it runs only after the view has been returned. An optional LoadingLayout wraps a view to show
 * loading, error, empty or content, and its retry calls initData again.
 */
package com.ixradex.market.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviro.idea.view.LoadingLayout;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {

    protected View mRootView;
    private LoadingLayout mLoadingLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(setContentView(), container, false);
        getArgumentsData();
        findViewById(mRootView);
        setListener();
        initView();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public void initLoadingLayout(View view) {

        mLoadingLayout = LoadingLayout.wrap(view);
        initLoadingLayout();
    }

    /**
     * Works like initLoadingLayout(View), but also shows the loading state at once when
     * isShowLoading is true.
     */
    public void initLoadingLayout(View view, boolean isShowLoading) {
        mLoadingLayout = LoadingLayout.wrap(view);
        mLoadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        if (isShowLoading)
            showLoading();
    }

    private void initLoadingLayout() {
        mLoadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * Each show method needs initLoadingLayout to have been called first, because mLoadingLayout
     * is null until then.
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

    protected void initView() {
    }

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

    /**
     * The lookup runs on the given view, usually mRootView, and the cast to T is unchecked.
     */
    protected <T extends View> T $(int resId, View view) {
        return (T) view.findViewById(resId);
    }


}
