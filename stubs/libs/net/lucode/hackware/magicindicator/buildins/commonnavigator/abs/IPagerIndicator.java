/*
 * Stand-in for net.lucode.hackware.magicindicator (MagicIndicator, not served by any registry):
 * only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected title, made by CommonNavigatorAdapter.getIndicator; must be a View.
 * CommonNavigator lays it over the whole title strip.
 */
public interface IPagerIndicator {

    /** The title views in page order, in the indicator's coordinates; read again at each draw. */
    void onPositionDataProvide(List<View> titleViews);

    /** The pager's scroll position: page position plus positionOffset (0 to 1) towards the next. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
