/*
 * Draws group headers for a RecyclerView whose rows implement ISuspensionInterface. getItemOffsets
 * reserves mTitleHeight above each group's first row and onDraw paints that row's header into the
 * gap; onDrawOver pins the first visible row's header at the top and slides it up as the next
 * group arrives. Positions index mDatas directly, so it must match the adapter's data in order and
 * size.
 */
package com.ixradex.market.other.custom.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

/**
 * 列表分组标题（如快讯的日期）：每组第一个条目上方留出标题高度并画出标题，
 * 列表顶部悬停当前组的标题，下一组标题到达时将其顶出。
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Held by reference, not copied; call setmDatas when the adapter switches to a different list
     * object.
     */
    private List<? extends ISuspensionInterface> mDatas;
    private final Paint mPaint;
    private final Rect mBounds = new Rect();
    private int mTitleHeight;
    private final int mTitleTextLeft;
    private static final int COLOR_TITLE_BG = Color.parseColor("#F2F2F2");
    private static final int COLOR_TITLE_FONT = Color.parseColor("#333333");

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // 30dp header and 15dp text inset, converted with density; density 2 gives 60px and 30px.
        mTitleHeight = (int) (30 * density);
        mTitleTextLeft = (int) (15 * density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses scaledDensity so the text follows the user's font scale; 13sp at 2.0 is 26px.
        mPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
    }

    public void setmTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    public void setTitleFontSize(int titleFontSize) {
        mPaint.setTextSize(titleFontSize);
    }

    /**
     * 该位置是否为一组的第一个条目
     */
    private boolean isGroupFirst(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return false;
        }
        ISuspensionInterface item = mDatas.get(position);
        if (!item.isShowSuspension() || item.getSuspensionTag() == null) {
            return false;
        }
        // A row starts a group if it shows a header and its tag differs from the row above; tags
        // A, A, B make rows 0 and 2 group starts.
        return position == 0
                || !TextUtils.equals(item.getSuspensionTag(), mDatas.get(position - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Other rows keep the zero offset set by super.
        if (isGroupFirst(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isGroupFirst(position)) {
                // Bottom of the reserved gap: a row at top 200 with no margin and a 60px header
                // gets a header from 140 to 200.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - mTitleHeight, bottom, mDatas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Pinning needs findFirstVisibleItemPosition, so other layout managers get no pinned
        // header.
        if (mDatas == null || mDatas.isEmpty() || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        ISuspensionInterface item = mDatas.get(position);
        if (!item.isShowSuspension() || item.getSuspensionTag() == null) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        boolean pushed = false;
        // 下一组的标题到达顶部时，把当前悬停的标题往上顶
        if (position + 1 < mDatas.size()
                && !TextUtils.equals(item.getSuspensionTag(), mDatas.get(position + 1).getSuspensionTag())
                && child.getBottom() < mTitleHeight) {
            c.save();
            // Moves the pinned header up by the overlap: a row bottom of 20 and a 60px header
            // shift it up 40px, so the next group's header pushes it out.
            c.translate(0, child.getBottom() - mTitleHeight);
            pushed = true;
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(),
                parent.getPaddingTop(), parent.getPaddingTop() + mTitleHeight, item.getSuspensionTag());
        if (pushed) {
            // Restores the untranslated canvas so later drawing is not shifted.
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String tag) {
        // Canvas 不展开制表符，换成空格
        tag = tag.replace("\t", "  ");
        mPaint.setColor(COLOR_TITLE_BG);
        c.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // Baseline chosen so the text bounds sit centred in the title height: a 60px height and
        // 26px text height put the baseline 17px above the bottom.
        c.drawText(tag, left + mTitleTextLeft, bottom - (mTitleHeight - mBounds.height()) / 2f, mPaint);
    }
}
