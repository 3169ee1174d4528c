/*
 * Forwards each click to the wrapped activity when it implements View.OnClickListener; otherwise
 * the click is ignored.
 */
package com.ixradex.market.other.custom;

import android.app.Activity;
import android.view.View;

/**
 * BaseActivity.findClickView 使用的点击监听：点击转交给实现了 View.OnClickListener 的 Activity。
 */
public class EventListener implements View.OnClickListener {

    private final Activity mActivity;

    public EventListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Checked on every click, so any activity may be passed in.
        if (mActivity instanceof View.OnClickListener) {
            ((View.OnClickListener) mActivity).onClick(v);
        }
    }
}
