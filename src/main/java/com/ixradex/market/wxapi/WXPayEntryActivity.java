/*
 * Receives WeChat Pay results. The launching or new intent is passed to the WXApi handler only
 * when WXApi.get() is non-null, and the SDK then calls onResp. For pay responses it posts the
 * string "pay" on the default EventBus, so subscribers learn that a payment ended but must get the
 * outcome some other way, and shows a toast for the code.
 */
package com.ixradex.market.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixradex.market.wxapi.utils.WXApi;
import com.velviro.idea.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If WXApi.get() returns null the intent is not handled, no onResp follows and the
        // activity stays open.
        if (WXApi.get() != null) {
            WXApi.get().handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just handled.
        setIntent(intent);
        if (WXApi.get() != null) {
            WXApi.get().handleIntent(intent, this);
        }
    }

    /**
     * Incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled. finish() is called only inside this branch.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //发送支付结果事件
            EventBus.getDefault().post("pay");
            // The event is posted before the switch, so it fires for success, failure and cancel
            // alike; each branch then finishes the activity.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showToast("支付成功");
                    finish();
                    break;
                // ERR_COMM and the default case show the same failure toast.
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.showToast("支付失败");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast("支付取消");
                    finish();
                    break;
                // Any other code is shown as a failure.
                default:
                    ToastUtils.showToast("支付失败");
                    finish();
                    break;
            }
        }
    }
}
