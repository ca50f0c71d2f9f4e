/* Stand-in for the Alipay SDK (see README): answers not authorised unless a test sets the next answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    private static final NextAnswer NEXT = new NextAnswer();

    /** For tests only: the next authV2 answer, e.g. ("9000", "result_code=200&auth_code=..."). */
    public static void answerNext(String resultStatus, String result) {
        NEXT.set(resultStatus, result);
    }

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        return NEXT.take();
    }
}
