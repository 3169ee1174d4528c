/*
 * Reports whether an active network is connected, using a Context stored once by init, which must
 * run before isConnected.
 */
package com.velviro.idea.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static Context mContext;

    /**
     * 由 Application 调用一次
     */
    public static void init(Context context) {
        // The application context is stored so that the static field does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
