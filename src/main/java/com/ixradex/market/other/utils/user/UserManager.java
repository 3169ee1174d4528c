/*
 * Process-wide holder of the current user's info and token, created lazily as a singleton and
 * backed by SpUtils storage. init() reloads both values from storage and should run before any
 * read. saveUserInfo and clearUserInfo update memory and storage together and broadcast a local
 * refresh through EventBusUtils. Login state comes from the user info id, not the token.
 */
package com.ixradex.market.other.utils.user;

import android.text.TextUtils;

import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.other.utils.FragmentsManager;
import com.ixradex.market.other.utils.SpUtils;
import com.ixradex.market.other.utils.eventbus.EventBusUtils;

/**
 * 用户管理
 */
public class UserManager {
    // 对象
    private static UserManager mInstance;
    // 个人信息
    private UserInfo mUserInfo;
    // token
    private String mToken = "";

    /**
     * 获取实例
     */
    public static UserManager getInstance() {
        // Check, lock, check again: the outer test skips locking once the instance exists, and the
        // inner test keeps two threads that both passed the outer test from each creating one.
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     */
    public void init() {
        mUserInfo = SpUtils.getUserInfo();
        mToken = SpUtils.getToken();
    }

    public String getToken() {
        // Never returns null, so callers can append the token to headers without checking.
        return TextUtils.isEmpty(mToken) ? "" : mToken;
    }

    /**
     * 设置个人信息
     */
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * 获取个人信息
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 清除个人信息
     */
    public void clearUserInfo() {
        mUserInfo = null;
        mToken = "";
        SpUtils.removeUserInfo();
        SpUtils.removeToken();
        EventBusUtils.sendRefreshUserInfoFromLocal();
        // Runs after storage is cleared, so refresh handlers reading SpUtils see the logged-out
        // state.
        FragmentsManager.getInstance().setAllNeedToRefresh();
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        SpUtils.saveUserInfo(userInfo);
        // userInfo must not be null here; an empty token keeps the previously stored one, so a
        // profile update without a token stays logged in.
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            mToken = userInfo.getToken();
            SpUtils.setToken(userInfo.getToken());
        }
        EventBusUtils.sendRefreshUserInfoFromLocal();
    }

    /**
     * 是否登录
     *
     * @return true：已登录
     */
    public boolean isLogin() {
        // Example: info loaded with id 0 gives false even when a token is stored.
        return mUserInfo != null && mUserInfo.getId() != 0;
    }

}
