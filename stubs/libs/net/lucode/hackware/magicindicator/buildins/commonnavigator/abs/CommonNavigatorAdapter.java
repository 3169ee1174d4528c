/*
 * Stand-in for net.lucode.hackware.magicindicator (MagicIndicator, not served by any registry):
 * only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Makes the titles and the indicator of a CommonNavigator. */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** Share of the width of title index in adjust mode; 1 for all by default. */
    public float getTitleWeight(Context context, int index) {
        return 1;
    }
}
