/*
 * Keeps one process-wide stack of Activities, created lazily by the synchronized getInstance, so
 * screens can be registered and later removed and finished through the same instance.
 */
package com.velviro.idea.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开着的 Activity
 */
public class AppManager {

    private static AppManager mInstance;
    private final Stack<Activity> mActivityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppManager();
        }
        return mInstance;
    }

    /**
     * 添加 Activity；已在栈中的不重复添加
     */
    public void addActivity(Activity activity) {
        // contains uses equals, so an Activity already on the stack is not pushed a second time.
        if (!mActivityStack.contains(activity)) {
            mActivityStack.add(activity);
        }
    }

    /**
     * 移出栈，未在结束的 Activity 同时 finish
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
            // An Activity that is already finishing is still removed from the stack, but finish is
            // not called on it again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
