package com.ixradex.market.other.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.user.widget.login.LoginActivity;

/**
 * 简单路由
 */
public class SimpleRouter {

    /**
     * Sentinel meaning no result is wanted: the interceptors then call startActivity instead of
     * startActivityForResult. A caller whose own request code equals this value also gets no
     * result.
     */
    public static final int CODE = 0x12345678;
    /**
     * Holds the request code of the latest routing call and is overwritten on every call,
     * including calls that redirect to login.
     */
    public static int mCode = 0;

    private static boolean getLogin() {
        return UserManager.getInstance().isLogin();
    }

    /**
     * 路由
     *
     * @param activity    上下文（Activity）
     * @param context     上下文
     * @param class_name  目标地址
     * @param data        携带数据
     * @param intent      携带信息
     * @param requestCode 传递码
     */
    public static void interceptorActivity(@Nullable Activity activity, @Nullable Context context, @Nullable Class<? extends Activity> class_name, @Nullable Bundle data, @Nullable Intent intent, int requestCode) {
        // Goes on only with a non-null activity plus either both context and class_name or a ready
        // intent. Any other mix returns without starting anything.
        if ((activity == null || context == null || class_name == null) && (activity == null || intent == null)) {
            return;
        }
        mCode = requestCode;
        int RequestCode = requestCode;
        boolean login = getLogin();
        // When logged in, a supplied intent wins and context and class_name are ignored.
        if (login) {
            if (null == intent) {
                intent = new Intent();
                intent.setClass(context, class_name);
            }
        } else {
            // When logged out, the caller's intent and target are replaced by the login screen.
            // Data is still added to it below, and the request code becomes MyRequestCode.LOGIN.
            intent = new Intent(context != null ? context : activity, LoginActivity.class);
            RequestCode = MyRequestCode.LOGIN;
        }
        if (null != data) {
            intent.putExtras(data);
        }
        // The check uses mCode, not RequestCode, so a CODE caller also starts the login screen
        // without a result.
        if (mCode == CODE) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, RequestCode);
        }
    }

    /**
     * 路由
     *
     * @param fragment    上下文（Fragment）
     * @param context     上下文
     * @param class_name  目标地址
     * @param data        携带数据
     * @param intent      携带信息
     * @param requestCode 传递码
     */
    public static void interceptorFragment(@Nullable Fragment fragment, @Nullable Context context, @Nullable Class<? extends Activity> class_name, @Nullable Bundle data, @Nullable Intent intent, int requestCode) {
        // Same rules as interceptorActivity, with the fragment in place of the activity.
        if ((fragment == null || context == null || class_name == null) && (fragment == null || intent == null)) {
            return;
        }
        mCode = requestCode;
        int RequestCode = requestCode;
        boolean login = getLogin();
        if (login) {
            if (null == intent) {
                intent = new Intent();
                intent.setClass(context, class_name);
            }
        } else {
            // With no context, the fragment's host activity builds the login intent.
            intent = new Intent(context != null ? context : fragment.getActivity(), LoginActivity.class);
            RequestCode = MyRequestCode.LOGIN;
        }
        if (null != data) {
            intent.putExtras(data);
        }
        if (mCode == CODE) {
            fragment.startActivity(intent);
        } else {
            // The result comes back to this fragment's onActivityResult.
            fragment.startActivityForResult(intent, RequestCode);
        }
    }

    /**
     * Activity 跳转
     *
     * @param activity 上下文（Activity）
     * @param intent   携带信息
     * @param data     携带数据
     */
    public static void startActivity(@Nullable Activity activity, @Nullable Intent intent, @Nullable Bundle data) {
        // Passes CODE, so no result is requested. Context and class are null, so nothing happens
        // unless intent is non-null, even when logged out.
        interceptorActivity(activity, null, null, data, intent, CODE);
    }

    /**
     * Activity 跳转
     *
     * @param fragment 上下文（Fragment）
     * @param intent   携带信息
     * @param data     携带数据
     */
    public static void startActivity(@Nullable Fragment fragment, @Nullable Intent intent, @Nullable Bundle data) {
        interceptorFragment(fragment, null, null, data, intent, CODE);
    }

    /**
     * Activity 跳转
     *
     * @param activity    上下文（Activity）
     * @param intent      携带信息
     * @param data        携带数据
     * @param requestCode 传递码
     */
    public static void startActivityForResult(@Nullable Activity activity, @Nullable Intent intent, @Nullable Bundle data, int requestCode) {
        // Needs a non-null intent for the same reason as startActivity.
        interceptorActivity(activity, null, null, data, intent, requestCode);
    }

    /**
     * Activity 跳转
     *
     * @param fragment    上下文（Fragment）
     * @param intent      携带信息
     * @param data        携带数据
     * @param requestCode 传递码
     */
    public static void startActivityForResult(@Nullable Fragment fragment, @Nullable Intent intent, @Nullable Bundle data, int requestCode) {
        // Needs a non-null intent, since context and class are passed as null.
        interceptorFragment(fragment, null, null, data, intent, requestCode);
    }

    /**
     * Activity 跳转
     *
     * @param activity   上下文（Activity）
     * @param context    上下文
     * @param class_name 目标地址
     * @param data       携带数据
     */
    public static void startActivity(@Nullable Activity activity, @Nullable Context context, @Nullable Class<? extends Activity> class_name, @Nullable Bundle data) {
        // No intent is passed, so both context and class_name must be non-null or nothing starts.
        interceptorActivity(activity, context, class_name, data, null, CODE);
    }

    /**
     * Activity 跳转
     *
     * @param activity    上下文（Activity）
     * @param context     上下文
     * @param class_name  目标地址
     * @param data        携带数据
     * @param requestCode 传递码
     */
    public static void startActivityForResult(@Nullable Activity activity, @Nullable Context context, @Nullable Class<? extends Activity> class_name, @Nullable Bundle data, int requestCode) {
        interceptorActivity(activity, context, class_name, data, null, requestCode);
    }

    /**
     * Activity 跳转
     *
     * @param activity   上下文（Activity）
     * @param context    上下文
     * @param class_name 目标地址
     */
    public static void startActivity(@Nullable Activity activity, @Nullable Context context, @Nullable Class<? extends Activity> class_name) {
        interceptorActivity(activity, context, class_name, null, null, CODE);
    }

    /**
     * Activity 跳转
     *
     * @param activity    上下文（Activity）
     * @param context     上下文
     * @param class_name  目标地址
     * @param requestCode 传递码
     */
    public static void startActivityForResult(@Nullable Activity activity, @Nullable Context context, @Nullable Class<? extends Activity> class_name, int requestCode) {
        interceptorActivity(activity, context, class_name, null, null, requestCode);
    }

    /**
     * Activity 跳转
     *
     * @param fragment   上下文（Fragment）
     * @param context    上下文
     * @param class_name 目标地址
     * @param data       携带数据
     */
    public static void startActivity(@Nullable Fragment fragment, @Nullable Context context, @Nullable Class<? extends Activity> class_name, @Nullable Bundle data) {
        interceptorFragment(fragment, context, class_name, data, null, CODE);
    }

    /**
     * Activity 跳转
     *
     * @param fragment    上下文（Fragment）
     * @param context     上下文
     * @param class_name  目标地址
     * @param data        携带数据
     * @param requestCode 传递码
     */
    public static void startActivityForResult(@Nullable Fragment fragment, @Nullable Context context, @Nullable Class<? extends Activity> class_name, @Nullable Bundle data, int requestCode) {
        interceptorFragment(fragment, context, class_name, data, null, requestCode);
    }

    /**
     * Activity 跳转
     *
     * @param fragment   上下文（Fragment）
     * @param context    上下文
     * @param class_name 目标地址
     */
    public static void startActivity(@Nullable Fragment fragment, @Nullable Context context, @Nullable Class<? extends Activity> class_name) {
        interceptorFragment(fragment, context, class_name, null, null, CODE);
    }

    /**
     * Activity 跳转
     *
     * @param fragment    上下文（Fragment）
     * @param context     上下文
     * @param class_name  目标地址
     * @param requestCode 传递码
     */
    public static void startActivityForResult(@Nullable Fragment fragment, @Nullable Context context, @Nullable Class<? extends Activity> class_name, int requestCode) {
        interceptorFragment(fragment, context, class_name, null, null, requestCode);
    }


}
