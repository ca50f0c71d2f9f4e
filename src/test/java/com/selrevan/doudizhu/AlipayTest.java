/*
 * Drives Alipay pay, login and H5 pay through the script bridge and AliUtil, setting the SDK's
 * next answer with answerNext and checking the JSON each path returns. A call with no answer set
 * is reported as failure 6001. As the repeated calls show, an answer that is set serves only one
 * call.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.utils.ActUtil;
import com.utils.AliUtil;
import com.utils.Helper;
import com.utils.ICallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Alipay pay, login and H5 pay, answered through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
    @Test
    public void payAnswersUnpaidUnlessPaid() throws Exception {
        Script script = Script.start();
        script.call("aliPay", "app_id=1&biz_content=order", "pay");
        // No answer was set, so the pay is reported as failed with code 6001.
        assertEquals("{\"code\":6001,\"errstr\":\"支付失败\"}", script.answer("pay"));
        // resultStatus 9000 means paid, so this pay's answer becomes code 0.
        PayTask.answerNext("9000", "{\"trade_no\":\"1\"}");
        script.call("aliPay", "app_id=1&biz_content=order", "pay");
        // This is the second answer given to the pay callback.
        assertEquals("{\"code\":0,\"errstr\":\"支付成功\"}", script.answer("pay", 2));
        // answered by call id, through Helper.doCallback
        Helper.payAli("app_id=1&biz_content=order", "payById");
        assertEquals("{\"code\":6001,\"errstr\":\"支付失败\"}", script.answer("payById"));
    }

    /**
     * Waits up to 500 rounds of 10 ms, calling Script.idle each round, and returns the first
     * answer. If no answer came, get(0) throws.
     */
    private static String login(String authInfo) throws Exception {
        final List<String> answers = new ArrayList<>();
        AliUtil.loginByAliAppCb(authInfo, new ICallBack() {
            @Override
            public void callback(String jsonStr) {
                answers.add(jsonStr);
            }
        });
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            Script.idle();
        }
        return answers.get(0);
    }

    @Test
    public void loginAnswersAuthorisedOrRefused() throws Exception {
        Script.start();
        // Result code 200 with an auth code counts as authorised: code 0.
        AuthTask.answerNext("9000", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        assertEquals("{\"code\":0,\"errstr\":\"授权成功\"}", login("{\"authInfo\":\"apiname=auth\"}"));
        // a refused answer has no auth code: reported with its status
        assertEquals("{\"code\":6001,\"errstr\":\"授权失败\"}", login("{\"authInfo\":\"apiname=auth\"}"));
        // Status 9000 with result code 1005 and no auth code is a failure that carries the status,
        // 9000, as its code.
        AuthTask.answerNext("9000", "result_code=\"1005\"");
        assertEquals("{\"code\":9000,\"errstr\":\"授权失败\"}", login("{\"authInfo\":\"apiname=auth\"}"));
    }

    @Test
    public void h5PayOpensThePayPage() throws Exception {
        Script.start();
        AliUtil.payByAliH5(new JSONObject("{\"h5PayUrl\":\"https://example.com/h5pay?id=1\"}"), "h5");
        // H5 pay starts the ActUtil activity with the pay URL in its url extra.
        Intent page = Script.nextStarted();
        assertEquals(ActUtil.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/h5pay?id=1", page.getStringExtra("url"));
    }
}
