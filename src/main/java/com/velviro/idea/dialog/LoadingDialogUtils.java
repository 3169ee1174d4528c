/*
 * Shows and hides a single indeterminate spinner dialog. Each instance tracks at most one dialog;
 * showProgress replaces the current one, and the cancel settings are copied into each new dialog
 * when it is created.
 */
package com.velviro.idea.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 等待框：一个只含转圈 ProgressBar 的 Dialog，视图在代码中创建。
 */
public class LoadingDialogUtils {

    private Dialog mDialog;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    /**
     * 显示等待框；已有一个在显示时先关闭它。
     */
    public void showProgress(Context context) {
        // Dismissing first keeps repeated showProgress calls from stacking several dialogs on one
        // instance.
        dismissProgress();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(new ProgressBar(context));
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the spinner visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        mDialog.show();
    }

    /**
     * 关闭正在显示的等待框
     */
    public void dismissProgress() {
        // isShowing skips a dialog that is already closed, e.g. by the back key when cancelable.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when not showing, so a dialog the user already closed is dropped as well.
        mDialog = null;
    }

    /**
     * 返回键能否关闭，对之后 showProgress 的等待框生效
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * 点击外部能否关闭，对之后 showProgress 的等待框生效
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
    }
}
