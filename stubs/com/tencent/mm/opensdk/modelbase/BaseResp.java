/* Stand-in for the WeChat open SDK (see README): only what the app calls; nothing reaches WeChat. */
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request of getType(), with its outcome in errCode. */
public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
