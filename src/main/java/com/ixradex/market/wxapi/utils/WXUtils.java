/*
 * Helpers around the shared WXApi: registering a given IWXAPI with the app id, and reporting
 * whether the WeChat client is installed, with a toast when it is not.
 */
package com.ixradex.market.wxapi.utils;

import com.velviro.idea.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXUtils {

    /**
     * 将应用注册到微信
     */
    public static void registerToWX(IWXAPI iwxapi) {
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    public static boolean isWXAppInstalled() {
        if (!WXApi.get().isWXAppInstalled()) {
            ToastUtils.showToast("您尚未安装微信客户端");
            return false;
        }
        return true;
    }
}
