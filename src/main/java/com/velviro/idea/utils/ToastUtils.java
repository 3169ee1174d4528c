/*
 * Shows short toasts from text or a string resource, using the application Context that init
 * stores, which must run before any showToast call.
 */
package com.velviro.idea.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context mContext;

    /**
     * 由 Application 调用一次
     */
    public static void init(Context context) {
        // Storing the application context keeps the static field from holding an Activity.
        mContext = context.getApplicationContext();
    }

    public static void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
