/*
 * Stand-in for com.youth.banner (not served by any registry): only the members this app calls.
 */
package com.youth.banner.listener;

/** Hears a tap on a banner page. */
public interface OnBannerListener {

    /** position: index of the tapped image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
