/*
 * Bridge whose default share is a link built from the activity's URL and name, filled by
 * initDefShare and sent by doDefShare when the menu is tapped.
 */
package com.utils;

public class WebJSInterface extends WebJSBaseInterface {
    public WebJSInterface(WebViewActivity activity) {
        super(activity);
    }

    @Override
    public void initDefShare() {
        WebViewActivity t = (WebViewActivity) _activity;
        _shareType = Helper.SHARE.LINK;
        _shareUrl = t.getUrl();
        _shareTit = t.getName();
    }

    @Override
    public void doDefShare() {
        String desc = _shareTit + "\n" + _shareUrl;
        share(_shareType, _shareTit, _shareUrl, desc, _shareTit);
    }

}
