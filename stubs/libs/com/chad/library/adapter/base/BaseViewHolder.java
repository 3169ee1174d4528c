/*
 * Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper, not served by any
 * registry): only the members this app calls.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one row of a BaseQuickAdapter, with short-cuts to the views of the row.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /** The adapter that made this holder; its child click listener hears addOnClickListener views. */
    BaseQuickAdapter mAdapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * A tap on the view goes to the adapter's OnItemChildClickListener with the row's data position,
     * read at tap time.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (mAdapter != null && mAdapter.mOnItemChildClickListener != null
                    && position != RecyclerView.NO_POSITION) {
                mAdapter.mOnItemChildClickListener.onItemChildClick(mAdapter, v,
                        position - mAdapter.getHeaderLayoutCount());
            }
        });
        return this;
    }
}
