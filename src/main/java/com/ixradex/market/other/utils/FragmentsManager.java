/*
 * Tracks, per fragment tag, whether that fragment needs a refresh. Tags enter through addFragment
 * with the flag cleared; setAllNeedToRefresh raises the flag on every registered tag,
 * isNeedToRefresh reads it and setFragmentRefreshEnd clears it again. The map and stack are
 * static, so every caller of the singleton shares them, and calls made before any addFragment do
 * nothing or return false.
 */
package com.ixradex.market.other.utils;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class FragmentsManager {

    private static FragmentsManager instance = null;

    private static Stack<Fragment> fragmentStack;

    // 记录已添加的Fragment及其是否需要刷新
    private static Map<String, Boolean> map;

    public static Stack<Fragment> getFragmentStack() { // 将管理Fragment的
        // 栈暴露出去
        return fragmentStack;
    }

    private FragmentsManager() {

    }

    public static FragmentsManager getInstance() {
        if (instance == null) {
            instance = new FragmentsManager();
        }
        return instance;
    }

    public void addFragment(String tag) {
        if (map == null) {
            map = new HashMap<>();
        }
        // Adding a tag that is already present resets its flag to false.
        map.put(tag, false);
    }

    public boolean isNeedToRefresh(String tag) {
        boolean isNeedToRefresh = false;

        if (map != null) {
            Iterator<String> it = map.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                if (TextUtils.equals(tag, key)) {
                    isNeedToRefresh = map.get(key);
                    break;
                }
            }
        }
        return isNeedToRefresh;
    }

    public void setFragmentRefreshEnd(String tag) {
        if (map != null) {
            Iterator<String> it = map.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                if (TextUtils.equals(tag, key)) {
                    // Replacing the value of an existing key is not a structural change, so this
                    // does not upset the keySet iterator.
                    map.put(key, false);
                }
            }
        }
    }

    public void setAllNeedToRefresh() {
        if (map != null) {
            Iterator<String> it = map.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                map.put(key, true);
            }
        }
    }
}
