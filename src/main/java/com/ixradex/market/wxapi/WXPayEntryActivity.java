package com.ixradex.market.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixradex.market.wxapi.utils.WXApi;
import com.velviro.idea.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // If WXApi.get() returns null, the intent is not handled and the activity stays open.
        if (WXApi.get() != null) {
            WXApi.get().handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        setIntent(paramIntent);
        if (WXApi.get() != null) {
            WXApi.get().handleIntent(paramIntent, this);
        }
    }

    @Override
    public void onReq(BaseReq paramBaseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses of type 5 are handled. finish() is called only inside this branch.
        if (baseResp.getType() == 5) {
            int code = baseResp.errCode;
            //发送支付结果事件
            EventBus.getDefault().post("pay");
            switch (code) {
                case 0:
                    ToastUtils.showToast("支付成功");
                    finish();
                    break;
                case -1:
                    ToastUtils.showToast("支付失败");
                    finish();
                    break;
                case -2:
                    ToastUtils.showToast("支付取消");
                    finish();
                    break;
                // Codes other than 0, -1 and -2 are shown as a failure.
                default:
                    ToastUtils.showToast("支付失败");
                    finish();
                    break;
            }
        }
    }
}
