/*
 * Stand-in for the Alipay SDK (see README): Alipay is a billing and sign-in service that can't be
 * had here. Each task answers "6001", the user cancelled, unless a test's own call sets its next
 * answer. Nothing is paid or authorised.
 */
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

final class NextAnswer {
    private static final String CANCELLED = "6001";

    private String resultStatus = CANCELLED;
    private String result = "";

    synchronized void set(String resultStatus, String result) {
        this.resultStatus = resultStatus;
        this.result = result;
    }

    /** The answer map, as the SDK gives it; later answers are "cancelled" again. */
    synchronized Map<String, String> take() {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", result);
        resultStatus = CANCELLED;
        result = "";
        return answer;
    }
}
