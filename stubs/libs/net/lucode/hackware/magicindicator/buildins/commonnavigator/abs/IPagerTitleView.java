/*
 * Stand-in for net.lucode.hackware.magicindicator (MagicIndicator, not served by any registry):
 * only the members this app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title made by CommonNavigatorAdapter.getTitleView; must be a View. CommonNavigator calls:
 * <ul>
 * <li>onSelected / onDeselected when the pager's page becomes / stops being this title's page
 * (for every title, on each selection);</li>
 * <li>onLeave / onEnter on each scroll step of the pager: the title of the page on the left of the
 * scroll position leaves (fraction 0 = still wholly selected, 1 = wholly left), the one on its
 * right enters (fraction 0 = not at all, 1 = wholly selected); every other title gets
 * onLeave(..., 1f, ...). leftToRight is true while the pager moves towards higher pages.</li>
 * </ul>
 * index is the title's page, totalCount the number of titles.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
