/*
 * Starts WeChat OAuth login by sending a SendAuth request with the user-info scope through the
 * shared WXApi, but only when the client is installed.
 */
package com.ixradex.market.wxapi.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXLoginUtils {

    private static final String url_getAccessToken = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String url_getUserInfo = "https://api.weixin.qq.com/sns/userinfo";

    public static void wxLogin() {
        if (WXUtils.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // 应用授权作用域
            req.scope = "snsapi_userinfo";
            // The state string comes back unchanged in the authorization response, so the receiver
            // can recognise this request as its own.
            req.state = "diandi_wx_login";
            WXApi.get().sendReq(req);
        }
    }

    public static void getAccessToken(String code, Context context) {

    }
    public static void getWXUserInfo(String access_token, String openid, String unionid) {

    }
}
