/*
 * Stand-in for net.lucode.hackware.magicindicator (MagicIndicator, not served by any registry):
 * only the members this app calls.
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/** Keeps a MagicIndicator in step with a ViewPager. */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Page scrolls and selections of the pager reach the indicator from now on, and the indicator
     * shows the pager's current page at once. (Title taps reach the pager through the app's own
     * click listeners.)
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
