/*
 * Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x, not served by any registry):
 * only the members this app calls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayDeque;

/**
 * A layout around one content view (its first child in the layout XML).
 * <ul>
 * <li>Refresh: autoRefresh(), or pulling the content down while it is at its top, calls
 * onRefresh(this); finishRefresh() ends it.</li>
 * <li>Load more: scrolling the first RecyclerView of the content to its end, or pulling the content
 * up while it is at its end, calls onLoadMore(this) unless load-more is off or there is no more
 * data; finishLoadMore() or finishLoadMoreWithNoMoreData() ends it.</li>
 * </ul>
 * While either runs, a spinner made in code shows in the space the content moves away from.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View mContent;
    private ProgressBar mProgress;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mRefreshing;
    private boolean mLoading;

    private final int mTouchSlop;
    /** How far a pull must go to count, and how far the content moves while busy. */
    private final int mHeaderHeight;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPullDirection;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
            RecyclerView list = findList(mContent);
            if (list != null) {
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
        mProgress = new ProgressBar(getContext());
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The first RecyclerView in the content, breadth first, not looking into nested refresh layouts. */
    private static RecyclerView findList(View root) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof RecyclerView) {
                return (RecyclerView) view;
            }
            if (view instanceof ViewGroup && !(view instanceof SmartRefreshLayout)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- calls of the app

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /** true: load-more is not offered again until this is set back to false. */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** Starts a refresh as if pulled, unless refresh is off or a refresh or load-more runs. */
    public void autoRefresh() {
        if (mEnableRefresh && mRefreshListener != null && !mRefreshing && !mLoading) {
            startRefresh();
        }
    }

    public void finishRefresh() {
        mRefreshing = false;
        settle();
    }

    public void finishLoadMore() {
        mLoading = false;
        settle();
    }

    public void finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        finishLoadMore();
    }

    // ---------------------------------------------------------------- states

    private void startRefresh() {
        mRefreshing = true;
        settle();
        mRefreshListener.onRefresh(this);
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mNoMoreData && mLoadMoreListener != null && !mLoading && !mRefreshing;
    }

    /** Returns false when load-more may not start now. */
    private boolean startLoadMore() {
        if (!canLoadMore()) {
            return false;
        }
        mLoading = true;
        settle();
        mLoadMoreListener.onLoadMore(this);
        return true;
    }

    /** Moves the content to where the state wants it and shows the spinner while busy. */
    private void settle() {
        if (mProgress != null) {
            mProgress.setVisibility(mRefreshing || mLoading ? VISIBLE : GONE);
            requestLayout();
        }
        if (mContent != null) {
            int target = mRefreshing ? mHeaderHeight : mLoading ? -mHeaderHeight : 0;
            mContent.animate().translationY(target).setDuration(200).start();
        }
    }

    // ---------------------------------------------------------------- pulls

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return true;
    }

    /** True while a pull is under way. */
    private boolean trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPullDirection == 0) {
                    mPullDirection = pullDirection(dy, ev.getX(), ev.getY());
                    if (mPullDirection != 0) {
                        mContent.animate().cancel();
                        mDownY = ev.getY();
                    }
                } else {
                    // The content follows the finger at half its speed.
                    float offset = dy / 2;
                    mContent.setTranslationY(mPullDirection > 0 ? Math.max(0, offset) : Math.min(0, offset));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection != 0) {
                    float offset = mContent.getTranslationY();
                    boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    int direction = mPullDirection;
                    mPullDirection = 0;
                    if (up && direction > 0 && offset >= mHeaderHeight) {
                        startRefresh();
                    } else if (!(up && direction < 0 && -offset >= mHeaderHeight && startLoadMore())) {
                        settle();
                    }
                }
                break;
            default:
                break;
        }
        return mPullDirection != 0;
    }

    /** 1 for a pull-down that may refresh, -1 for a pull-up that may load more, else 0. */
    private int pullDirection(float dy, float x, float y) {
        if (mContent == null || mRefreshing || mLoading) {
            return 0;
        }
        float contentX = x - mContent.getLeft();
        float contentY = y - mContent.getTop() - mContent.getTranslationY();
        if (dy > mTouchSlop && mEnableRefresh && mRefreshListener != null
                && !canScroll(mContent, contentX, contentY, -1)) {
            return 1;
        }
        if (dy < -mTouchSlop && canLoadMore() && !canScroll(mContent, contentX, contentY, 1)) {
            return -1;
        }
        return 0;
    }

    /**
     * Whether the view, or one of its children under (x, y), can still scroll that way (-1 up, 1
     * down). A collapsed AppBarLayout counts as able to scroll up.
     */
    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                if (direction < 0 && child instanceof AppBarLayout && child.getTop() < 0) {
                    return true;
                }
                float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && canScroll(child, childX, childY, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (mContent != null && mContent.getVisibility() != GONE) {
            width += mContent.getMeasuredWidth();
            height += mContent.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mProgress != null && mProgress.getVisibility() != GONE) {
            int width = mProgress.getMeasuredWidth();
            int height = mProgress.getMeasuredHeight();
            int x = (getWidth() - width) / 2;
            // At the top while refreshing, at the bottom while loading more.
            int y = mLoading ? getHeight() - getPaddingBottom() - (mHeaderHeight + height) / 2
                    : top + (mHeaderHeight - height) / 2;
            mProgress.layout(x, y, x + width, y + height);
        }
    }
}
