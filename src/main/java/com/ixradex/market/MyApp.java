package com.ixradex.market;

import android.app.Application;

import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.utils.NetworkUtils;
import com.velviro.idea.utils.SharedPreferencesHelper;
import com.velviro.idea.utils.ToastUtils;

/**
 * 应用入口：给不带 Context 的工具类提供 Context，并恢复上次登录的用户
 */
public class MyApp extends Application {
    private static MyApp mInstance;

    public static MyApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        ToastUtils.init(this);
        SharedPreferencesHelper.init(this);
        NetworkUtils.init(this);
        // Reads the saved user and token, so a logged-in user stays logged in on a new start.
        UserManager.getInstance().init();
    }
}
