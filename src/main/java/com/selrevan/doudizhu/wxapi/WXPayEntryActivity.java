/*
 * Receives WeChat Pay results. The activity creates an IWXAPI for WXUtil.wxAppId and passes the
 * launching intent to the SDK, which calls onResp, and onResp forwards pay outcomes to
 * WXUtil.payResult before closing.
 */
package com.selrevan.doudizhu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.utils.WXUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate. Unlike the login entry activity, onNewIntent is not overridden, so only
     * the launching intent reaches the SDK.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WXUtil.wxAppId, false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are reported, and only for the four codes below. The code is passed
        // through unchanged and the activity closes in every case.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // Each code is paired with a fixed message string; the message does not come
                    // from the response.
                    WXUtil.payResult(resp.errCode, "取消支付");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    WXUtil.payResult(resp.errCode, "充值成功");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    WXUtil.payResult(resp.errCode, "发生错误");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    WXUtil.payResult(resp.errCode, "认证被否决");
                    break;
                default:
                    break;
            }
        }
        finish();
    }
}
