/* Stand-in for the WeChat open SDK (see README): only what the app calls; nothing reaches WeChat. */
package com.tencent.mm.opensdk.constants;

/** Request and response types. */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
