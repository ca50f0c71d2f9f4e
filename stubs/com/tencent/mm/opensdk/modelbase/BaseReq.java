/* Stand-in for the WeChat open SDK (see README): only what the app calls; nothing reaches WeChat. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** One of the ConstantsAPI commands. */
    public abstract int getType();
}
