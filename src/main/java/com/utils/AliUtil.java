/*
 * Bridges Alipay login and payment to the app's result callbacks. Native login and pay run the
 * Alipay SDK's AuthTask or PayTask on a new thread and post the result map to the Handler built by
 * init. The handler maps status "9000" (plus result code "200" for login) to code 0 and any other
 * status to its number, then calls loginResult or payResult. Those build a {"code","errstr"}
 * string and send it to a one-shot ICallBack if one is set, otherwise to Helper.doCallback with
 * the stored call id. init must run before any login or pay. H5 payment opens ActUtil with the pay
 * URL instead.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.selrevan.doudizhu.alipay.AuthResult;
import com.selrevan.doudizhu.alipay.PayResult;

import java.util.Map;

import org.json.JSONObject;

public class AliUtil {
    private static final String TAG = "AliUtil";
    /**
     * Values for Message.what that tell the handler which SDK result map msg.obj holds.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Call ids stored when a request starts and read when its result arrives. Results do not clear
     * them; only the next request overwrites them.
     */
    private static String sLoginOverCallId;
    private static String sPayOverCallId;
    /**
     * One-shot callbacks. Each is set to null after it fires, and each takes priority over the
     * matching call id.
     */
    private static ICallBack loginCb, payCb;
    /**
     * Built by init. The no-argument Handler binds to the calling thread's Looper, so init must be
     * called on a Looper thread, and results are handled there.
     */
    private static Handler mHandler = null;


    public static void init(final Activity act) {
        // Later init calls keep the first handler.
        if (mHandler == null) {
            mHandler = new Handler() {
                @SuppressWarnings("unused")
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SDK_PAY_FLAG: {
                            @SuppressWarnings("unchecked")
                            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                payResult(0, "支付成功");
                            } else {
                                // Any status other than "9000" is parsed as the code; for example
                                // a status string "4000" is reported as code 4000 with "支付失败".
                                payResult(Integer.parseInt(resultStatus), "支付失败");
                            }
                            break;
                        }
                        case SDK_AUTH_FLAG: {
                            @SuppressWarnings("unchecked")
                            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                            String resultStatus = authResult.getResultStatus();

                            // 判断resultStatus 为“9000”且result_code
                            // 为“200”则代表授权成功
                            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                loginResult(0, "授权成功");
                            } else {
                                // 其他状态值则为授权失败
                                loginResult(Integer.parseInt(resultStatus), "授权失败");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * 支付宝登录跳转
     */
    public static void loginByAli(String orderinfo, String callBackId) {
        try {
            sLoginOverCallId = callBackId;
            // orderinfo must be JSON with an "authInfo" string. A parse error or a missing key
            // goes to the catch below, which logs and shows a toast but reports no login result.
            JSONObject obj = new JSONObject(orderinfo);
            final String authInfo = obj.getString("authInfo");

            Runnable authRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造AuthTask对象
                    AuthTask authTask = new AuthTask(Helper.getActivity());
                    // 调用授权接口，获取授权结果
                    Map<String, String> result = authTask.authV2(authInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_AUTH_FLAG;
                    msg.obj = result;
                    // Hands the result map to the handler's thread for parsing and reporting.
                    mHandler.sendMessage(msg);
                }
            };

            Thread authThread = new Thread(authRunnable);
            authThread.start();
        } catch (Throwable e) {
            Log.e(TAG, "loginByAli=2=>" + e.getMessage());
            Helper.toast("支付宝支付失败：" + orderinfo);
        }
    }

    public static void payByAliApp(String orderinfo, String callId) {
        try {
            // Unlike login, the order string goes to payV2 as-is, with no JSON parsing.
            final String payInfo = orderinfo;
            sPayOverCallId = callId;

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(Helper.getActivity());
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Throwable e) {
            Log.e(TAG, "payByAlipay=2=>" + e.getMessage());
        }
    }

    public static void loginByAliAppCb(String orderinfo, ICallBack callBack) {
        loginCb = callBack;
        // Passing null clears the stored id, so the result reaches only loginCb.
        loginByAli(orderinfo, null);
    }


    public static void payByAliAppCb(String orderinfo, ICallBack callBack) {
        payCb = callBack;
        // Passing null clears the stored pay id, so the result reaches only payCb.
        payByAliApp(orderinfo, null);
    }

    /**
     * 支付宝支付
     */
    public static void payByAliH5(JSONObject jsonObject, String callId) {
        try {
            // The id is stored for a later payResult call; this method only opens the H5 pay page
            // (ActUtil) with the "h5PayUrl" value.
            sPayOverCallId = callId;
            String payInfo = jsonObject.getString("h5PayUrl");
            Intent intent = new Intent(Helper.getActivity(), ActUtil.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", payInfo);
            intent.putExtras(bundle);
            Helper.getActivity().startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, "payByAlipayH5=2=>" + e.getMessage());
        }
    }

    public static void payResult(int resultCode, String msg) {
        try {
            // Example: payResult(0, "支付成功") builds {"code":0,"errstr":"支付成功"}.
            String result = "{" + "\"code\":" + resultCode + ",\"errstr\":\"" + msg + "\"}";
            if (payCb != null) {
                payCb.callback(result);
                // Cleared so the callback fires once; the next result falls back to
                // sPayOverCallId.
                payCb = null;
            } else if (sPayOverCallId != null) {
                Helper.doCallback(sPayOverCallId, result);
            }
        } catch (Throwable e) {
            Log.e(TAG, "payResult=2=>" + e.getMessage());
        }
    }

    public static void loginResult(int resultCode, String msg) {
        try {
            // Built the same way as in payResult, for example {"code":0,"errstr":"授权成功"}.
            String result = "{" + "\"code\":" + resultCode + ",\"errstr\":\"" + msg + "\"}";
            if (loginCb != null) {
                loginCb.callback(result);
                // Cleared so each login callback fires once.
                loginCb = null;
            } else if (sLoginOverCallId != null) {
                Helper.doCallback(sLoginOverCallId, result);
            }
        } catch (Throwable e) {
            Log.e(TAG, "loginResult=2=>" + e.getMessage());
        }
    }
}
