/*
 * Keeps the content view and up to three state views as children of one FrameLayout and switches
 * between them by visibility. A state view is inflated the first time its state is shown and is
 * then reused. Changing a state's layout discards its view, so the next show inflates the new one.
 * mState records the last state shown, and refreshState uses it to redisplay a replaced layout.
 */
package com.velviro.idea.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixradex.market.R;

/**
 * 包住一个内容 View，在内容、加载中、空数据、出错四种状态间切换。
 * 状态视图按需从布局创建；出错布局中 id 为 retry_button 的 View 点击时回调重试监听。
 */
public class LoadingLayout extends FrameLayout {

    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private int mLoadingResId = R.layout.loading_layout_loading;
    private int mEmptyResId = R.layout.loading_layout_empty;
    private int mErrorResId = R.layout.loading_layout_error;

    private View mContentView;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private int mState = STATE_CONTENT;
    private OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    /**
     * 用 LoadingLayout 替换 view 在父布局中的位置（沿用其 LayoutParams），view 成为其内容
     */
    public static LoadingLayout wrap(View view) {
        LoadingLayout layout = new LoadingLayout(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        // Without a parent, the new layout is not attached anywhere and the caller must add it.
        if (parent != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int index = parent.indexOfChild(view);
            parent.removeViewAt(index);
            // Using the same index and LayoutParams keeps the wrapper where the view was among its
            // siblings.
            parent.addView(layout, index, lp);
        }
        layout.mContentView = view;
        layout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setLoading(int layoutId) {
        mLoadingResId = layoutId;
        // Dropping the old view makes show inflate from the new id; setEmpty and setError work the
        // same way.
        mLoadingView = removeStateView(mLoadingView);
        refreshState();
    }

    public void setEmpty(int layoutId) {
        mEmptyResId = layoutId;
        mEmptyView = removeStateView(mEmptyView);
        refreshState();
    }

    public void setError(int layoutId) {
        mErrorResId = layoutId;
        mErrorView = removeStateView(mErrorView);
        refreshState();
    }

    public void setRetryListener(OnClickListener listener) {
        mRetryListener = listener;
        // A listener set before the error view exists is bound later, when show inflates that
        // view.
        if (mErrorView != null) {
            bindRetry(mErrorView);
        }
    }

    public void showContent() {
        show(STATE_CONTENT);
    }

    public void showLoading() {
        show(STATE_LOADING);
    }

    public void showEmpty() {
        show(STATE_EMPTY);
    }

    public void showError() {
        show(STATE_ERROR);
    }

    private void show(int state) {
        mState = state;
        View target;
        switch (state) {
            case STATE_LOADING:
                if (mLoadingView == null) {
                    mLoadingView = inflateStateView(mLoadingResId);
                }
                target = mLoadingView;
                break;
            case STATE_EMPTY:
                if (mEmptyView == null) {
                    mEmptyView = inflateStateView(mEmptyResId);
                }
                target = mEmptyView;
                break;
            case STATE_ERROR:
                if (mErrorView == null) {
                    mErrorView = inflateStateView(mErrorResId);
                    bindRetry(mErrorView);
                }
                target = mErrorView;
                break;
            default:
                // A layout built with the public constructor has no content view, so showing
                // content then hides every child.
                target = mContentView;
                break;
        }
        // Every other child, including state views inflated earlier, becomes GONE instead of being
        // removed, so those views are reused.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == target ? VISIBLE : GONE);
        }
    }

    /**
     * 换了布局的状态正在显示时，用新布局重新显示
     */
    private void refreshState() {
        // While content is shown there is nothing to redisplay. Otherwise the current state is
        // shown again, which inflates the new layout if that state's layout was the one replaced.
        if (mState != STATE_CONTENT) {
            show(mState);
        }
    }

    private View inflateStateView(int layoutId) {
        // With attachToRoot false, the layout's root attributes become FrameLayout params, and
        // then addView places the view on top of the existing children.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    private View removeStateView(View view) {
        if (view != null) {
            removeView(view);
        }
        // The method returns null so that callers clear their field in the same statement.
        return null;
    }

    private void bindRetry(View errorView) {
        View retry = errorView.findViewById(R.id.retry_button);
        // An error layout without retry_button gets no retry handling.
        if (retry != null) {
            retry.setOnClickListener(mRetryListener);
        }
    }
}
