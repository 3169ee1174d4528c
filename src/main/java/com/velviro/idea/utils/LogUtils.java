/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.velviro.idea.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
