/*
 * setData replaces every row and redraws all of them, while appendData adds at the end and
 * announces only the inserted range, so paged loading grows the list without a full rebind. Both
 * copy the given elements into mDataList, so later changes to the caller's list are not seen here.
 */
package com.ixradex.market.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：持有数据列表与条目点击监听。
 * 子类负责创建与绑定 ViewHolder，并在点击时调用 onItemClickListener。
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected List<T> mDataList = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * 替换全部数据并刷新
     */
    public void setData(List<T> data) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加数据
     */
    public void appendData(List<T> data) {
        // Null or empty input returns early, so no empty range is announced.
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = mDataList.size();
        mDataList.addAll(data);
        // The range starts at the old size: 20 rows plus 10 new ones give
        // notifyItemRangeInserted(20, 10).
        notifyItemRangeInserted(start, data.size());
    }

    public T getData(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
