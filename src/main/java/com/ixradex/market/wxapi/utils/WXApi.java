/*
 * Lazily creates, registers and caches a single IWXAPI bound to the application context, which the
 * login, share and install-check code here all use.
 */
package com.ixradex.market.wxapi.utils;

import com.ixradex.market.MyApp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApi {
    private static IWXAPI mWxApi;

    public static IWXAPI get() {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(MyApp.getInstance(), "YOUR_WX_APP_ID", true);
            mWxApi.registerApp("YOUR_WX_APP_ID");
        }
        return mWxApi;
    }
}
