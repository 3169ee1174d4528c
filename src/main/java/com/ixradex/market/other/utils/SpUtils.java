/*
 * Stores the login token, the user info, a refresh flag and up to twenty search terms in shared
 * preferences through SharedPreferencesHelper. The search history is kept as one JSON array of
 * strings, newest first: setSearchHistory reads it through getSearchHistoryList, edits the list
 * and writes it back whole.
 */
package com.ixradex.market.other.utils;

import android.text.TextUtils;

import com.ixradex.market.code.user.bean.UserInfo;
import com.velviro.idea.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SpUtils {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_NEED_TO_REFRESH = "refresh";
    public static final String KEY_SEARCH_HISTORY = "search_history";


    public static final int mHistoryMax = 20;

    public static void saveUserInfo(UserInfo userInfo) {
        SharedPreferencesHelper.saveObject(userInfo);
    }

    public static UserInfo getUserInfo() {
        return SharedPreferencesHelper.getObject(UserInfo.class);
    }

    public static void setNeedToRefresh(boolean isNeedToRefresh) {
        SharedPreferencesHelper.put(KEY_NEED_TO_REFRESH, isNeedToRefresh);
    }

    public static boolean isNeedToRefresh() {
        // A flag that was never written reads as true, so a fresh install starts out needing a
        // refresh.
        return (Boolean) SharedPreferencesHelper.get(KEY_NEED_TO_REFRESH, true);
    }

    public static void removeUserInfo() {
        SharedPreferencesHelper.removeObject(UserInfo.class);
    }

    public static void setToken(String token) {
        SharedPreferencesHelper.put(KEY_TOKEN, token);
    }

    public static String getToken() {
        // A missing token comes back as an empty string rather than null.
        return SharedPreferencesHelper.get(KEY_TOKEN, "").toString();
    }

    public static void removeToken() {
        SharedPreferencesHelper.remove(KEY_TOKEN);
    }

    public static void removeAll() {
        SharedPreferencesHelper.clear();
    }

    /*
    保存历史搜索数据
     */
    public static void setSearchHistory(String strHistory) {
        // Empty or null terms are not recorded.
        if (!TextUtils.isEmpty(strHistory)) {

            List<String> selectedList = getSearchHistoryList();

            if (selectedList != null) {

                // A repeated term is moved to the front instead of being stored twice.
                if (selectedList.contains(strHistory)) {
                    selectedList.remove(strHistory);
                }

                selectedList.add(0, strHistory);

                // 只保留指定条数，超过则移除末尾的记录
                if (selectedList.size() > mHistoryMax) {
                    // One removal is enough because each call adds one entry: with 20 stored, a
                    // new term makes 21 and the oldest is dropped.
                    selectedList.remove(selectedList.size() - 1);
                }
            }

            Gson gson = new Gson();
            String json = gson.toJson(selectedList);
            SharedPreferencesHelper.put(KEY_SEARCH_HISTORY, json);
        }
    }

    /**
     * 获取历史搜索记录
     *
     * @return
     */
    public static List<String> getSearchHistoryList() {
        List<String> selectedList = new ArrayList<>();
        String json = (String)SharedPreferencesHelper.get(KEY_SEARCH_HISTORY, "");
        Gson gson = new Gson();
        // With no stored history an empty list is returned, never null, so callers can add to it
        // directly.
        if (!TextUtils.isEmpty(json)) {
            List<String> spList = gson.fromJson(json,
                    new TypeToken<List<String>>() {}.getType());
            selectedList.addAll(spList);
        }
        return selectedList;
    }

    public static void clearSearchHistory() {
        SharedPreferencesHelper.remove(KEY_SEARCH_HISTORY);
    }
}
