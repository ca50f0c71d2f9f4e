/* Stand-in for the Alipay SDK (see README): answers unpaid unless a test sets the next answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    private static final NextAnswer NEXT = new NextAnswer();

    /** For tests only: the next payV2 answer, e.g. ("9000", "...") for a paid order. */
    public static void answerNext(String resultStatus, String result) {
        NEXT.set(resultStatus, result);
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return NEXT.take();
    }
}
