/*
 * Stand-in for the WeChat open SDK (see README): WeChat is a sign-in and billing service with its
 * own app, which can't be had here. sendReq answers as WeChat's app would, by starting this app's
 * wxapi.WXPayEntryActivity (pay) or wxapi.WXEntryActivity (login, share) with the answer in the
 * intent, and handleIntent reads it back. The answer is "the user cancelled" unless a test's own
 * call to answerNext sets the next one. Nothing is paid, shared or logged in.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_CODE = "wx_stand_in_code";

    private static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static String nextCode = null;

    /** For tests only: how the next request is answered (a login's code, or null). */
    public static synchronized void answerNext(int errCode, String code) {
        nextErrCode = errCode;
        nextCode = code;
    }

    private static synchronized Intent takeAnswer(int type) {
        Intent answer = new Intent()
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ERR_CODE, nextErrCode)
                .putExtra(EXTRA_CODE, nextCode);
        nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        nextCode = null;
        return answer;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (registeredAppId == null || req == null) {
                return false;
            }
            String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX
                    ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            String pkg = context.getPackageName();
            Intent answer = takeAnswer(req.getType())
                    .setClassName(pkg, pkg + entry)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                resp = new BaseResp(type);
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
