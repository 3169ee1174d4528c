/*
 * Switches a TextView between at most three lines ending in an ellipsis and the full text;
 * showCollapsed changes only maxLines and ellipsize. setText and onClick both route through it,
 * taking the state from the caller each time.
 */
package com.ixradex.market.other.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 可展开/收起的文本：收起时最多显示 COLLAPSED_LINES 行并以省略号结尾，展开时显示全文。
 * 展开状态由调用方保存（列表条目复用时随 setText 传入）。
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param text      文本
     * @param collapsed true 收起，false 展开
     */
    public void setText(String text, boolean collapsed) {
        setText(text);
        showCollapsed(collapsed);
    }

    /**
     * 点击切换：传入点击前的状态，收起则展开，展开则收起
     *
     * @param collapsed 点击前是否为收起状态
     */
    public void onClick(boolean collapsed) {
        // The caller must flip its own stored flag as well, or the next click applies the same
        // state again.
        showCollapsed(!collapsed);
    }

    private void showCollapsed(boolean collapsed) {
        if (collapsed) {
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // Integer.MAX_VALUE lifts the line limit in effect, and clearing ellipsize stops the
            // end from being cut.
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        }
    }
}
