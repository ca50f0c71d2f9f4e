/*
 * Receives WeChat SDK callbacks for login and share. The activity creates an IWXAPI for
 * WXUtil.wxAppId and hands each incoming intent to it, and the SDK then calls onResp with the
 * result. onResp sorts four error codes by response type (auth or send-message) and passes each to
 * WXUtil.loginResult or WXUtil.shareResult with a fixed message, then closes the activity. A
 * static timestamp, shared by all instances, drops a second successful login that arrives within
 * two seconds of the last one.
 */
package com.selrevan.doudizhu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.utils.WXUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set in onCreate; onNewIntent uses it without a null check, so it relies on onCreate having
     * run first.
     */
    public IWXAPI api = null;
    /**
     * Static, so it outlives each short-lived activity instance. It holds the time of the last
     * forwarded login success; the initial 0 makes the first check pass.
     */
    public static long lastRespTimeLogin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WXUtil.wxAppId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this one rather than the
        // launching intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // Error codes other than these four fall through to finish without reporting anything.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                int type = resp.getType();
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // Failed logins report an empty string in place of the auth code; only the
                    // success branch passes a real code.
                    WXUtil.loginResult(resp.errCode, "", "授权被拒绝");
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    WXUtil.shareResult(resp.errCode, "授权被拒绝");
                }
            }
            break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                int type = resp.getType();
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    WXUtil.loginResult(resp.errCode, "", "cancel login");
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    WXUtil.shareResult(resp.errCode, "cancel share");
                }
            }
            break;
            case BaseResp.ErrCode.ERR_UNSUPPORT: {
                int type = resp.getType();
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    WXUtil.loginResult(resp.errCode, "", "不支持认证");
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    WXUtil.shareResult(resp.errCode, "不支持分享");
                }
            }
            break;
            case BaseResp.ErrCode.ERR_OK: {
                int type = resp.getType();
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    // Example: a success forwarded at t=10000 ms and another at t=11500 gives 1500
                    // < 2000, so the second is dropped without updating the timestamp; a third at
                    // t=12100 gives 2100 and is forwarded.
                    if (System.currentTimeMillis() - lastRespTimeLogin < 2000) {
                        finish();
                        return;   // 忽略 2 秒内重复的登录回调
                    }
                    lastRespTimeLogin = System.currentTimeMillis();
                    // The cast relies on the SDK delivering a SendAuth.Resp for COMMAND_SENDAUTH
                    // responses.
                    SendAuth.Resp auth = (SendAuth.Resp) resp;
                    WXUtil.loginResult(resp.errCode, auth.code, "login succ");
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    WXUtil.shareResult(resp.errCode, "share succ");
                }
            }
            break;
        }
        // Every path closes the activity, either here or through the early return above.
        finish();
    }
}
