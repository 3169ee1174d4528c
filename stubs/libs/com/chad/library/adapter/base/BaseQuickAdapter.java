/*
 * Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper, not served by any
 * registry): only the members this app calls.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list, each item bound by convert() into a row inflated from one
 * layout. Rows, top to bottom: one header row holding every header view (if any), then the data
 * rows, or the empty view alone while the data is empty and an empty view is set, then the
 * load-more footer while load-more is on and there is data.
 * <p>
 * Positions given to the listeners and taken by getItem, remove and addData are data positions;
 * holder.getAdapterPosition() counts the header row.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int HEADER_VIEW = -0x111;
    private static final int EMPTY_VIEW = -0x222;
    private static final int LOAD_MORE_VIEW = -0x333;

    /** Footer states: IDLE asks for the next page when the footer is bound. */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FAIL = 2;
    private static final int STATUS_END = 3;

    /** Set from the RecyclerView when the first row is made. */
    protected Context mContext;

    private final int mLayoutResId;
    private List<T> mData;

    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;

    private OnItemClickListener mOnItemClickListener;
    OnItemChildClickListener mOnItemChildClickListener;

    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private int mLoadMoreStatus = STATUS_IDLE;
    /** Set by disableLoadMoreIfNotFullPage: the list to check before the next page is asked for. */
    private RecyclerView mFullPageCheckView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mOpenAnimation;
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    // ---------------------------------------------------------------- data

    /** The list itself: changes made to it show after a notify call. */
    public List<T> getData() {
        return mData;
    }

    /** The item at a data position, or null outside the data. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows the given list (kept, not copied) and turns load-more on again if it has a listener. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreListener != null) {
            mLoadMoreEnable = true;
        }
        mLoadMoreStatus = STATUS_IDLE;
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        int oldCount = getItemCount();
        mData.add(position, data);
        notifyInserted(oldCount, position, 1);
    }

    public void addData(Collection<? extends T> newData) {
        int oldCount = getItemCount();
        int position = mData.size();
        mData.addAll(newData);
        notifyInserted(oldCount, position, newData.size());
    }

    public void remove(int position) {
        int oldCount = getItemCount();
        mData.remove(position);
        if (getItemCount() == oldCount - 1) {
            int adapterPosition = position + getHeaderLayoutCount();
            notifyItemRemoved(adapterPosition);
            // Rows after it moved up: bind them again, their look may depend on the position.
            notifyItemRangeChanged(adapterPosition, getItemCount() - adapterPosition);
        } else {
            // The empty view or the footer came or went as well.
            notifyDataSetChanged();
        }
    }

    private void notifyInserted(int oldCount, int position, int count) {
        if (getItemCount() == oldCount + count) {
            notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
        } else {
            notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------- header and empty view

    /** Adds a view to the header row at index (clamped to the views already there). */
    public void addHeaderView(View header, int index) {
        boolean first = getHeaderLayoutCount() == 0;
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (index < 0 || index > mHeaderLayout.getChildCount()) {
            index = mHeaderLayout.getChildCount();
        }
        mHeaderLayout.addView(header, index);
        if (first) {
            notifyItemInserted(0);
        }
    }

    /** 1 while there is a header row, else 0. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** The view to show while the data is empty, inflated from layoutResId; replaces an earlier one. */
    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        boolean insert = mEmptyLayout == null;
        if (insert) {
            mEmptyLayout = new FrameLayout(view.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(view);
        if (insert && mData.isEmpty()) {
            notifyItemInserted(getHeaderLayoutCount());
        }
    }

    /** The container of the empty view (find its children with findViewById), or null. */
    public View getEmptyView() {
        return mEmptyLayout;
    }

    private boolean isEmptyShown() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    // ---------------------------------------------------------------- load more

    /**
     * Turns load-more on: the footer row, once bound, asks the listener for the next page. The
     * footer is found through its holder, so recyclerView is not kept.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadMoreStatus = STATUS_IDLE;
    }

    /** Adds (true) or removes (false) the footer row. */
    public void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(getLoadMoreViewPosition());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreStatus = STATUS_IDLE;
            notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /** The page came: the footer may ask again when it is bound. */
    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_IDLE);
    }

    /** No more pages: the footer says so and asks no more. */
    public void loadMoreEnd() {
        setLoadMoreStatus(STATUS_END);
    }

    /** The page failed: a tap on the footer asks again. */
    public void loadMoreFail() {
        setLoadMoreStatus(STATUS_FAIL);
    }

    /**
     * Turns load-more off if, once the rows are laid out, the data rows do not fill the list. The
     * check runs when the footer is next about to ask for a page.
     */
    public void disableLoadMoreIfNotFullPage(RecyclerView recyclerView) {
        mFullPageCheckView = recyclerView;
    }

    private void setLoadMoreStatus(int status) {
        if (getLoadMoreViewCount() == 0) {
            return;
        }
        mLoadMoreStatus = status;
        notifyItemChanged(getLoadMoreViewPosition());
    }

    private int getLoadMoreViewCount() {
        return mLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    /** Posted from the footer's bind, so it runs after the layout pass. */
    private void requestLoadMore() {
        if (mLoadMoreStatus != STATUS_LOADING || getLoadMoreViewCount() == 0) {
            return;
        }
        if (mFullPageCheckView != null) {
            RecyclerView recyclerView = mFullPageCheckView;
            mFullPageCheckView = null;
            if (!isFullPage(recyclerView)) {
                setEnableLoadMore(false);
                return;
            }
        }
        mLoadMoreListener.onLoadMoreRequested();
    }

    /** False when the first and the last data rows are both wholly on screen. */
    private boolean isFullPage(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return true;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return !(manager.findFirstCompletelyVisibleItemPosition() == 0
                && manager.findLastCompletelyVisibleItemPosition() >= getLoadMoreViewPosition() - 1);
    }

    // ---------------------------------------------------------------- listeners and helpers

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    /** Data rows fade in the first time they come on screen. */
    public void openLoadAnimation() {
        mOpenAnimation = true;
    }

    /** The view viewId in the row of data position position, or null when that row is not shown. */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder =
                recyclerView.findViewHolderForLayoutPosition(position + getHeaderLayoutCount());
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return getHeaderLayoutCount() + 1;
        }
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    /** The position: the app turns stable ids on (the topic feed) without ids of its own. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position - headerCount < mData.size()) {
            return super.getItemViewType(position);
        }
        return LOAD_MORE_VIEW;
    }

    private static boolean isFixedViewType(int viewType) {
        return viewType == HEADER_VIEW || viewType == EMPTY_VIEW || viewType == LOAD_MORE_VIEW;
    }

    /** The app's holders are all BaseViewHolder, so K is made as one. */
    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final K holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = (K) new BaseViewHolder(detach(mHeaderLayout));
                break;
            case EMPTY_VIEW:
                holder = (K) new BaseViewHolder(detach(mEmptyLayout));
                break;
            case LOAD_MORE_VIEW:
                holder = (K) new BaseViewHolder(createLoadMoreView(parent));
                break;
            default:
                holder = (K) new BaseViewHolder(
                        LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
                holder.itemView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(this, v, position - getHeaderLayoutCount());
                    }
                });
                break;
        }
        holder.mAdapter = this;
        return holder;
    }

    /** The header and empty rows reuse one view: take it from an earlier holder's parent. */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private View createLoadMoreView(ViewGroup parent) {
        TextView footer = new TextView(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                parent.getResources().getDisplayMetrics());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        footer.setOnClickListener(v -> {
            if (mLoadMoreStatus == STATUS_FAIL) {
                setLoadMoreStatus(STATUS_IDLE);
            }
        });
        return footer;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOAD_MORE_VIEW:
                if (mLoadMoreStatus == STATUS_IDLE) {
                    mLoadMoreStatus = STATUS_LOADING;
                    mHandler.post(this::requestLoadMore);
                }
                TextView footer = (TextView) holder.itemView;
                if (mLoadMoreStatus == STATUS_FAIL) {
                    footer.setText("加载失败，点击重试");
                } else if (mLoadMoreStatus == STATUS_END) {
                    footer.setText("没有更多数据了");
                } else {
                    footer.setText("正在加载...");
                }
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (mOpenAnimation && !isFixedViewType(holder.getItemViewType()) && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }
}
