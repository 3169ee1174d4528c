/*
 * Receives WeChat SDK results for login and sharing. Each launching or new intent is passed to the
 * WXApi handler with this activity as the IWXAPIEventHandler, and the SDK then calls onResp.
 * onResp shows a toast chosen by error code and response type and finishes the activity for every
 * code.
 */
package com.ixradex.market.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixradex.market.wxapi.utils.WXApi;
import com.velviro.idea.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private Context mContext;

    /**
     * Compared with baseResp.getType() to tell login responses from share responses.
     */
    private final static int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private final static int RETURN_MSG_TYPE_SHARE = 2; //分享

    private void handleIntent(Intent intent) {
        // The SDK parses the intent and calls onReq or onResp on this activity.
        WXApi.get().handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the latest delivery when the activity is reused
        // instead of recreated.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Requests from WeChat are not acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Weixin 登陆或者分享响应。
     *
     * @param baseResp 响应结果：
     *                 ERR_ OK = 0 (用户同意)
     *                 ERR_ AUTH_ DENIED = -4（用户拒绝授权）
     *                 ERR_ USER_ CANCEL= -2（用户取消）
     */
    @Override
    public void onResp(BaseResp baseResp) {
        //返回的错误码
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //发送被拒绝
                ToastUtils.showToast("拒绝授权微信登录");
                break;
            // Only cancellations give different toasts for share and login; other types show
            // nothing.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //发送取消
                if (baseResp.getType() == RETURN_MSG_TYPE_SHARE) {
                    ToastUtils.showToast("取消微信分享");
                } else if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    ToastUtils.showToast("取消微信登录");
                }
                break;
            // For a login, the response is a SendAuth.Resp carrying the authorization code.
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                if (baseResp.getType() == RETURN_MSG_TYPE_SHARE) {
                    ToastUtils.showToast("分享成功");
                } else if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    //如果是登录，获取code
                    String code = ((SendAuth.Resp) baseResp).code;
                }
                break;
        }
        // Reached for every error code, including codes with no case above, so the activity never
        // stays open.
        finish();
    }

}
