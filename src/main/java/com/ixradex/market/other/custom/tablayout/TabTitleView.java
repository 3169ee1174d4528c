/*
 * Adds nothing to SimplePagerTitleView; it is the common type the app's tab titles extend.
 */
package com.ixradex.market.other.custom.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 分类标签的标题：选中显示 selectedColor，未选中显示 normalColor。
 */
public class TabTitleView extends SimplePagerTitleView {

    public TabTitleView(Context context) {
        super(context);
    }
}
