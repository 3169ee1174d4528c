/*
 * Adjusts an Activity window's status bar: its color, a see-through mode where content is laid out
 * beneath it, and dark icons; color and light mode do nothing below the API level that introduced
 * them. The status bar height is read from the platform dimension and used both to push a view
 * down by a top margin and to size a placeholder view.
 */
package com.velviro.idea.function.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：颜色、透明（内容延伸到状态栏下）、亮色模式（深色图标）及状态栏高度。
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色（API 21 及以上）
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be off and the draw-background flag on, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 全透明状态栏，内容从屏幕顶部开始绘制（页面里的 Fragment 用自己的状态栏占位 View，
     * 见 setStatusBarHeight）。needOffsetView 不为空时，给它加上状态栏高度的上边距。
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            // OR-ing keeps existing flags; LAYOUT_FULLSCREEN lays content under the status bar and
            // LAYOUT_STABLE keeps the insets steady.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 only offer the translucent flag, so the bar there is semi-transparent
            // rather than clear.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (needOffsetView != null) {
            // Assumes the view's parent gives margin-capable layout params, such as LinearLayout
            // or FrameLayout.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            // Adds to the current margin rather than setting it, so calling this twice on one view
            // offsets it twice.
            lp.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(lp);
        }
    }

    /**
     * 亮色模式：true 时状态栏图标、文字为深色（API 23 及以上）
     */
    public static void setStatusBarLightMode(Window window, boolean isLightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isLightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing only the light bit leaves the other visibility flags intact.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 状态栏高度（px），取自系统的 status_bar_height
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform has no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 把状态栏占位 View 的高度设为状态栏高度
     */
    public static void setStatusBarHeight(Activity activity, View statusBarView) {
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        // Needs existing layout params, so the view must already be in a layout.
        lp.height = getStatusBarHeight(activity);
        statusBarView.setLayoutParams(lp);
    }
}
