/*
 * Robolectric tests of the WeChat login helper and the two entry activities that receive WeChat
 * SDK answers. answer builds an intent the way WeChat's side of the SDK message protocol sends it,
 * and checksum computes its digest. assertShown opens an entry activity with such an intent, then
 * checks the toast and that the activity finishes. Answers missing the token or carrying a wrong
 * checksum are expected to leave the activity open with no toast.
 */
package com.ixradex.market.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.ixradex.market.AppTest;
import com.ixradex.market.wxapi.utils.WXLoginUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryTest extends AppTest {

    /**
     * Serves as the impostor's package name and as the sender package in answers, where it also
     * enters the checksum.
     */
    private static final String WX_PACKAGE = "com.tencent.mm";

    @Test
    public void wxLoginSaysWeChatIsMissingAndSendsNothing() {
        // With no WeChat package installed, login shows the not-installed toast.
        WXLoginUtils.wxLogin();
        assertEquals("您尚未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // A package named like WeChat but not signed with WeChat's certificate: the SDK's
        // isWXAppInstalled checks the signature and says no, so no request goes out.
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = WX_PACKAGE;
        impostor.signatures = new Signature[]{new Signature("0123abcd")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(impostor);
        WXLoginUtils.wxLogin();
        // The second call shows the same toast again, two in all, and starts no activity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("您尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void entryActivitiesShowWeChatsAnswers() {
        // Each answer type and error code pair maps to its own toast, and every answer handled
        // here closes the entry activity.
        assertShown(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, "分享成功");
        assertShown(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, "取消微信分享");
        assertShown(WXEntryActivity.class, new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED, "拒绝授权微信登录");
        assertShown(WXEntryActivity.class, new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, "取消微信登录");
        assertShown(WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_OK, "支付成功");
        assertShown(WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_COMM, "支付失败");
        assertShown(WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL, "支付取消");

        // A granted login carries a code and closes without a toast.
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "wx-code";
        // The toast count taken before opening proves the granted answer adds no toast.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(open(WXEntryActivity.class, answer(WXEntryActivity.class, granted)).isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void answersNotFromWeChatAreIgnored() {
        // One intent lacks wx_token_key, and the other carries the checksum of a different
        // message; the test expects neither activity to finish nor any toast to appear.
        Intent noToken = answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        noToken.removeExtra("wx_token_key");
        Intent badChecksum = answer(WXPayEntryActivity.class, new PayResp());
        badChecksum.putExtra("_mmessage_checksum", checksum("a message of another sender"));

        assertFalse(open(WXEntryActivity.class, noToken).isFinishing());
        assertFalse(open(WXPayEntryActivity.class, badChecksum).isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void assertShown(Class<? extends Activity> entry, BaseResp resp, int errCode, String text) {
        // errCode must be set before answer calls toBundle, which copies the Resp into the intent.
        resp.errCode = errCode;
        Activity activity = open(entry, answer(entry, resp));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * WeChat's answer as its side of the SDK's message protocol sends it: the Resp's bundle, the
     * message content, sdk version, sender package, their checksum and the open-api token.
     */
    private static Intent answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The same content string goes into the extra and into the checksum input, so the two must
        // stay equal for the answer to match.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", WX_PACKAGE)
                .putExtra("_mmessage_checksum", checksum(content + Build.SDK_INT + WX_PACKAGE))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /**
     * The protocol's checksum: hex MD5 of characters 1..8 of content + version + package + salt
     * (for any "weixin://" content that is "eixin://", so it proves little about the sender).
     */
    private static byte[] checksum(String message) {
        try {
            // The salt is 9 characters long, so message plus salt always reaches index 9 and
            // substring(1, 9) cannot go out of range.
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((message + "mMcShCsTr").substring(1, 9).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                // %02x on a byte gives two lowercase hex digits even for negative bytes, so the
                // 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            // The checksum extra holds the bytes of that hex text, not the raw digest.
            return hex.toString().getBytes();
        } catch (Exception e) {
            // Every Java platform must provide MD5, and wrapping any exception fails the test
            // without a throws clause.
            throw new AssertionError(e);
        }
    }
}
