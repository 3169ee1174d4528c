/*
 * Base screen for activities. onCreate locks the screen to portrait and runs a fixed chain of
 * hooks that subclasses override, and wires an optional toolbar from the layout partway through.
 * The toolbar's back button and title are separate views found by id, so titles are set through
 * setTitle rather than the action bar. An optional LoadingLayout wraps a content view to switch
 * between loading, error, empty and content states, and its retry reruns initData. onStart and
 * onDestroy register the activity with AppManager and release it.
 */
package com.ixradex.market.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.other.custom.EventListener;
import com.velviro.idea.function.statusbar.StatusBarUtils;
import com.velviro.idea.utils.AppManager;
import com.velviro.idea.view.LoadingLayout;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BaseActivity extends RxAppCompatActivity {
    private Toolbar mToolBar;
    private View mStatusBar;
    private ImageView mTBBack;
    private TextView mTBTitle;
    private LoadingLayout mLoadingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全局竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // beforeContent runs before the layout is set, so it can change settings that must come
        // before setContentView. initToolbar must come after setContentView because it looks up
        // the toolbar views in the inflated layout.
        beforeContent(savedInstanceState);
        setContentView(setLayoutResId());
        initToolbar();
        // The remaining hooks run in the order afterContentBeforeInit, findViewById, setStatusBar,
        // setListener, initView, initData, so views are bound before listeners and data loading
        // use them.
        afterContentBeforeInit(savedInstanceState);
        findViewById();
        setStatusBar();
        setListener();
        initView();
        initData();
    }

    /**
     * 沉浸式状态栏
     */
    protected void setStatusBar() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Every toolbar view is optional. A layout without R.id.toolbar skips setSupportActionBar, and
     * a missing back or title view leaves its field null, which the setters below check. The
     * action bar's own title and up arrow are turned off so that only the custom back and title
     * views show.
     */
    private void initToolbar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mStatusBar = findViewById(R.id.status_bar);
        if (mToolBar != null)
            setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mTBBack = (ImageView) findViewById(R.id.toolbar_back);
        mTBTitle = (TextView) findViewById(R.id.toolbar_title);
    }

    /**
     * 设置左侧的Btn为返回样式
     * 并支持点击退出
     */
    protected void setBackBtn() {
        if (mTBBack != null) {
            mTBBack.setVisibility(View.VISIBLE);
            mTBBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置Title
     */
    public void setTitle(int titleId) {
        // A resource id of 0 is ignored and leaves the title as it was.
        if (titleId != 0 && mTBTitle != null) {
            mTBTitle.setVisibility(View.VISIBLE);
            mTBTitle.setText(getResources().getString(titleId));
        }
    }

    /**
     * 设置Toolbar中Title的文字
     */
    public void setTitle(String str) {
        if (mTBTitle != null) {
            mTBTitle.setVisibility(View.VISIBLE);
            mTBTitle.setText(str);
        }
    }

    /**
     * 设置Toolbar和状态栏的可见性
     */
    public void setToolBarVisibility(int state) {
        // state is a View visibility constant, and the toolbar and status bar view change
        // together.
        if (mToolBar != null) {
            mToolBar.setVisibility(state);
        }
        if (mStatusBar != null) {
            mStatusBar.setVisibility(state);
        }
    }

    /**
     * 设置Back事件，重写返回按钮
     */
    protected void setBackClickListener(View.OnClickListener listener) {
        if (mTBBack != null) {
            mTBBack.setVisibility(View.VISIBLE);
            mTBBack.setOnClickListener(listener);
        }
    }

    /**
     * Must be called before any show method, because those dereference mLoadingLayout, which is
     * null until then. The retry listener calls initData again, so initData must tolerate being
     * called more than once.
     */
    public void initLoadingLayout(View view) {
        mLoadingLayout = LoadingLayout.wrap(view);
        initLoadingLayout();
    }

    private void initLoadingLayout() {
        mLoadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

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

    protected void retry() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void finish() {
        super.finish();
    }

    protected abstract int setLayoutResId();

    protected void beforeContent(Bundle savedInstanceState) {
    }

    protected void afterContentBeforeInit(Bundle savedInstanceState) {
    }

    protected void findViewById() {
    }

    protected void setListener() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The cast is unchecked, so the caller's target type decides T, and a mismatch throws
     * ClassCastException at the assignment.
     */
    protected <T extends View> T $(int resId) {
        return (T) super.findViewById(resId);
    }

    /**
     * Looks the view up by id and sends its clicks to an EventListener built with this activity. A
     * missing id gives a null view and a NullPointerException.
     */
    protected <T extends View> T findClickView(int id) {
        T view = findViewById(id);
        view.setOnClickListener(new EventListener(this));
        return view;
    }


}
