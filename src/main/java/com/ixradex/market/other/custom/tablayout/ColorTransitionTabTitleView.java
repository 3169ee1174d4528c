/*
 * Tab title whose text colour is interpolated with ArgbEvaluator as the pager scrolls, between the
 * normal and selected colours inherited from SimplePagerTitleView.
 */
package com.ixradex.market.other.custom.tablayout;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * 滑动时文字颜色在 normalColor 与 selectedColor 之间渐变的分类标签标题。
 */
public class ColorTransitionTabTitleView extends TabTitleView {

    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

    public ColorTransitionTabTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // leavePercent runs from 0 to 1 as the tab loses selection, so 0.5 gives the colour
        // halfway from selected to normal.
        setTextColor((Integer) mEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) mEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor));
    }
}
