/*
 * Drives the app's WeChat login, pay and share through script calls and checks the JSON each call
 * answers under the name it passed. WXAPIFactory.answerNext sets how the next request is answered,
 * and any request not set that way is answered as cancelled (-2). sendReq starts an entry activity
 * rather than WeChat, so deliver() must run that activity before an answer can appear.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selrevan.doudizhu.wxapi.WXEntryActivity;
import com.selrevan.doudizhu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** WeChat login, pay and share, answered through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * A complete signed order as the game's server would send it; the pay test drops its sign key
     * to make an incomplete one.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
            + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";
    private Script script;

    @Before
    public void startAndInit() throws Exception {
        // Static, so it keeps its value from test to test; cleared here before each one.
        WXEntryActivity.lastRespTimeLogin = 0;
        script = Script.start();
        script.call("initWX", "wx1");
    }

    /** WeChat's answer: the entry activity the stand-in started, run as the system would. */
    private static void deliver(Class<?> entry) {
        Intent answer = Script.nextStarted();
        // sendReq picks WXPayEntryActivity only for a pay request and WXEntryActivity otherwise,
        // so this checks which kind of request went out.
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        if (entry == WXEntryActivity.class) {
            Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        } else {
            Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        }
        Script.idle();
    }

    @Test
    public void loginAnswersTheCodeAndDropsARepeatWithinTwoSeconds() throws Exception {
        WXAPIFactory.answerNext(BaseResp.ErrCode.ERR_OK, "c0de");
        script.call("wxLogin", "login");
        deliver(WXEntryActivity.class);
        assertEquals("{\"code\":0,\"errstr\":\"login succ\",\"wxCode\":\"c0de\"}", script.answer("login"));

        WXAPIFactory.answerNext(BaseResp.ErrCode.ERR_OK, "again");
        script.call("wxLogin", "login");
        deliver(WXEntryActivity.class);
        assertEquals(1, script.answers("login").size());

        // Advancing Robolectric's main-looper clock by two seconds puts the next login outside the
        // repeat window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WXAPIFactory.answerNext(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        script.call("wxLogin", "login");
        deliver(WXEntryActivity.class);
        // ERR_AUTH_DENIED gives code -4 with an empty wxCode; it is the second answer under login
        // because the repeat got none.
        assertEquals("{\"code\":-4,\"errstr\":\"授权被拒绝\",\"wxCode\":\"\"}", script.answer("login", 2));
    }

    @Test
    public void payLeftUnpaidAnswersCancelled() throws Exception {
        script.call("wxPay", ORDER, "pay");
        deliver(WXPayEntryActivity.class);
        // No answerNext here, so the answer is the default ERR_USER_CANCEL, -2.
        assertEquals("{\"code\":-2,\"errstr\":\"取消支付\"}", script.answer("pay"));

        // Renaming sign to sig leaves the order without its sign, and no request is started for
        // it.
        script.call("wxPay", ORDER.replace("\"sign\":\"s\"", "\"sig\":\"s\""), "pay");
        assertNull(Script.nextStarted());
    }

    @Test
    public void sharesAWebPageToAChatOnly() throws Exception {
        String share = "{\"platform\":1,\"shareType\":1,\"title\":\"Join my table\",\"description\":\"Room 8\","
                + "\"url\":\"https://example.com/room/8\",\"shareThumbPath\":\"\",\"shareImagePath\":\"\"}";
        script.call("wxShare", share);
        deliver(WXEntryActivity.class);
        assertNull(Script.nextStarted());
        // Platform 3 instead of 1 starts nothing, so only the chat share reaches sendReq.
        script.call("wxShare", share.replace("\"platform\":1", "\"platform\":3"));
        assertNull(Script.nextStarted());
    }
}
