/*
 * Native side of a JavaScript bridge. A web page calls these annotated methods, and each one hands
 * the work to a helper or to the hosting activity. Results go back as a small JSON string passed
 * to callJs, which posts a call into the page on the UI thread. Nothing comes back until the page
 * has named its receiving object through jsInterface, because callJs drops every result while that
 * name is null or empty. regClose and close share the stored close script, and shareCfg or a
 * subclass fills the share fields that doDefShare reads. An index of -1 in the navigation methods
 * means this bridge's own activity.
 */
package com.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WebJSBaseInterface {
    /**
     * Name under which WebViewActivity registers the bridge with addJavascriptInterface, so page
     * script reaches these methods as members of that global object.
     */
    public static final String JS = "MEJSbridge";
    protected WebViewBaseActivity _activity;
    /**
     * Receiver name used by callJs; it stays null, and results are dropped, until the page calls
     * jsInterface.
     */
    protected String _jsInterfaceName = null;
    /**
     * Set on the first addVConsole call and never cleared, so the console script is injected at
     * most once per bridge, even across later page loads.
     */
    protected boolean _vconsole = false;
    /**
     * Script source run by close before the activity is finished; stored through regClose with
     * index -1, or written by another bridge's regClose.
     */
    private String _closeCb;
    /**
     * Handler bound to the looper of the thread that builds the bridge; close uses it to post the
     * delayed finish.
     */
    private Handler _mHandler;

    /**
     * Default share target, filled by shareCfg or a subclass's initDefShare and read by
     * doDefShare.
     */
    protected String _shareUrl;
    protected String _shareTit;
    protected int _shareType;

    public WebJSBaseInterface(WebViewBaseActivity activity) {
        _activity = activity;
        _mHandler = new Handler();
    }

    @JavascriptInterface
    public void openUrlBySys(String url) {
        Helper.urla(url, _activity);
    }

    @JavascriptInterface
    public void openUrlByAct(String url) {
        // JavaScript interface methods run on a WebView background thread, so the activity start
        // is posted to the UI thread; NEW_TASK is added and the URL travels under the "url" key.
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(_activity, ActUtil.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        _activity.startActivity(intent);
                    }
                }
        );
    }

    @JavascriptInterface
    public void crateMEWebView(String callback) {
        // The index returned here is the handle that script passes to the other MEWebView methods;
        // for index 2 the callback gets {"idx":2}.
        int idx = MEWebViewHelper.createWebAtV(_activity, _activity.getRootLayout());
        callJs(callback, "{\"idx\":" + idx + "}");
    }

    @JavascriptInterface
    public void setMEWebViewRect(Integer idx, Float x, Float y, Float width, Float height) {
        MEWebViewHelper.setWebViewRectAtV(_activity, idx, x, y, width, height);
    }

    @JavascriptInterface
    public void setMEWebViewScaleFit(Integer idx, Boolean scaleFit) {
        MEWebViewHelper.setScalesPageToFitAtV(_activity, idx, scaleFit);
    }

    @JavascriptInterface
    public void loadUrlMEWebView(Integer idx, String url, Boolean back) {
        MEWebViewHelper.loadUrlAtV(_activity, idx, url, back);
    }

    @JavascriptInterface
    public void setMEWebViewBackTransparent(Integer idx) {
        MEWebViewHelper.setBackgroundTransparentAtV(_activity, idx);
    }

    @JavascriptInterface
    public void removeMEWebView(Integer idx) {
        MEWebViewHelper.removeWebViewAtV(_activity, idx);
    }

    /**
     * Delivers a result to the page: cb names the page callback and jsonStr is its payload,
     * forwarded with the registered receiver name to the activity on the UI thread.
     */
    protected void callJs(final String cb, final String jsonStr) {
        // Read once into a local so the posted runnable uses the same name that passed the check,
        // even if jsInterface changes the field meanwhile.
        final String jsInterface = _jsInterfaceName;
        // An empty callback name, or no receiver name yet, means nothing is sent; an empty payload
        // is still delivered.
        if ("".equals(cb) || null == jsInterface || jsInterface.isEmpty()) return;
        // Any Throwable from posting is swallowed, so a failed delivery never surfaces in the
        // calling script.
        try {
            _activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            _activity.callJs(jsInterface, cb, jsonStr);
                        }
                    }
            );
        } catch (Throwable e) {
        }
    }

    @JavascriptInterface
    public void jsInterface(String interfaceName) {
        // The page must call this before any callback-based method can return data, since callJs
        // checks this name.
        _jsInterfaceName = interfaceName;
    }

    @JavascriptInterface
    public String getJsInterface() {
        return _jsInterfaceName;
    }

    @JavascriptInterface
    public void initWX(String appId) {
        Helper.initWechat(appId);
    }

    @JavascriptInterface
    public void getMd5(String path, String callback) {
        String md5 = Helper.getFileMd5(path);
        // The digest is placed between quotes as it is, giving {"md5":"<digest>"}.
        callJs(callback, "{\"md5\":\"" + md5 + "\"}");
    }

    @JavascriptInterface
    public void copyDir(String srcpath, String dstpath, String callback) {
        Boolean out = Helper.copyDir(srcpath, dstpath);
        // A true result from the helper becomes {"ret":true}; copyFile, saveFile, delDir and
        // delFile use the same shape.
        String json = "{\"ret\":" + out.toString() + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void saveFile(final String data, final String path, String callback) {
        // Script passes data before path, while the helper takes path first.
        Boolean out = Helper.saveFile(path, data);
        String json = "{\"ret\":" + out.toString() + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void copyFile(String srcpath, String dstpath, String callback) {
        Boolean out = Helper.copyFile(srcpath, dstpath);
        String json = "{\"ret\":" + out.toString() + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void getVersion(String callback) {
        String out = Helper.getAppVersionName();
        String json = "{\"version\":\"" + out + "\"}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void vibrate(Float ms) {
        Helper.vibrate(ms);
    }

    @JavascriptInterface
    public void getChannelId(String callback) {
        String out = Helper.getChannelId();
        // The channel value is inserted without quotes, so it lands as a raw JSON token: a channel
        // of 12 gives {"channelId":12}.
        String json = "{\"channelId\":" + out + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void addVConsole() {
        // After the first injection this returns at once, including when onPageFinished calls it
        // again for a new page.
        if (_vconsole) {
            return;
        }
        _vconsole = true;
        String str = Helper.getAssetFile("vconsole.min.js");
        // Builds a javascript: URL that inserts a new script element before the page's first
        // script, sets its innerHTML from the asset text and constructs a VConsole; each % in the
        // asset is written as %25 because loadUrl percent-decodes javascript: URLs.
        String js = "javascript:(function(){var ele = document.createElement(\"script\");var s = document.getElementsByTagName(\"script\")[0];s.parentNode.insertBefore(ele, s);ele.innerHTML = " + str.replace("%", "%25") + ";var vConsole = new VConsole();})()";
        this._activity.loadUrl(js);
    }

    @JavascriptInterface
    public void setKeepScreenOn(Boolean keep) {
        Helper.setKeepScreenOn(keep);
    }

    @JavascriptInterface
    public void isAppInstall(String pkg, String callback) {
        // The boolean is concatenated without quotes, e.g. {"isInstall":false}.
        String json = "{\"isInstall\":" + Helper.isPackageInstalled(pkg) + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void openApp(String pkg) {
        Helper.openApp(pkg);
    }

    @JavascriptInterface
    public void regNetChange(final String callback) {
        Helper.regNetChange(callback);
    }

    @JavascriptInterface
    public void getNetType(String callback) {
        // The connection status is inserted unquoted under the short key "t".
        callJs(callback, "{\"t\":" + DeviceInfo.getInternetConnectionStatus() + "}");
    }

    @JavascriptInterface
    public void wxLogin(final String callback) {
        // The helper's result string is forwarded untouched as the callback payload, so its format
        // is whatever the helper produces; wxPay and aliPay follow the same pattern.
        WXUtil.loginByWechatCb(
                new ICallBack() {
                    @Override
                    public void callback(String jsonStr) {
                        callJs(callback, jsonStr);
                    }
                }
                , _activity
        );
    }

    @JavascriptInterface
    public void wxPay(final String jsonStr, final String callback) {
        WXUtil.payByWechatCb(
                jsonStr,
                new ICallBack() {
                    @Override
                    public void callback(String str) {
                        callJs(callback, str);
                    }
                }
        );
    }

    @JavascriptInterface
    public void aliPay(final String jsonStr, final String callback) {
        AliUtil.payByAliAppCb(
                jsonStr,
                new ICallBack() {
                    @Override
                    public void callback(String str) {
                        callJs(callback, str);
                    }
                }
        );
    }

    @JavascriptInterface
    public void wxShare(final String jsonStr) {
        // The callback body is empty, so script gets no report of the share result.
        WXUtil.shareByWechatCb(
                jsonStr,
                new ICallBack() {
                    @Override
                    public void callback(String str) {
                    }
                }
        );
    }

    @JavascriptInterface
    public void shareCfg(Integer type, String title, String url, String icon, String desc) {
        // Only type, url and title are kept; icon and desc are accepted but not stored.
        _shareType = type;
        _shareUrl = url;
        _shareTit = title;
    }

    @JavascriptInterface
    public void share(Integer type, String title, String url, String icon, String desc) {
        // The image type shares the picture at url with title; every other type shares title, icon
        // and desc, and url is not passed.
        if (type == Helper.SHARE.IMAGE) {
            Helper.shareImageFromUrl(_activity, url, title);
        } else {
            Helper.shareContent(_activity, null, title, icon, desc);
        }
    }

    @JavascriptInterface
    public void downFile(String url, String fullName, Boolean followRedirect, String method, String callback) {
        // The callback name is handed to the download helper rather than to callJs.
        DownloadUtil.downFile(url, fullName, followRedirect, method, callback);
    }

    @JavascriptInterface
    public void getExternalDir(String callback) {
        String path = Helper.getExternalDir();
        callJs(callback, "{\"path\":\"" + path + "\"}");
    }

    @JavascriptInterface
    public void getWritablePath(String callback) {
        String path = Helper.getWritablePath();
        callJs(callback, "{\"path\":\"" + path + "\"}");
    }

    @JavascriptInterface
    public void getPreloadFullPath(String callback) {
        String path = _activity.getPreloadFullPath();
        callJs(callback, "{\"path\":\"" + path + "\"}");
    }

    @JavascriptInterface
    public void getFileInApp(String fileName, String callback) {
        // The content is sent only if it parses as a JSON object; an array such as [1,2] or plain
        // text fails JSONObject parsing and the callback receives an empty string, as it does for
        // an empty file.
        String json = Helper.getAssetFile(fileName);
        if (!json.isEmpty()) {
            try {
                new JSONObject(json);
            } catch (JSONException e) {
                json = "";
                e.printStackTrace();
            }
        }

        callJs(callback, json);
    }

    @JavascriptInterface
    public void getFileInWritePath(String file, String callback) {
        // A JSON object is sent as it is, and an empty file as an empty string.
        String json = Helper.getWriteFile(file);
        if (!json.isEmpty()) {
            try {
                new JSONObject(json);
            } catch (JSONException e) {
                json = "";
                e.printStackTrace();
                // not JSON: deliver the raw bytes instead
                getFileByteInWritePath(file, callback);
                return;
            }
        }

        callJs(callback, json);
    }

    @JavascriptInterface
    public void getFileByteInWritePath(String file, String callback) {
        // A null read leaves the payload empty; a zero-length file gives [].
        byte[] bs = Helper.getWriteFileByte(file);
        String json = "";

        if (null != bs) {
            try {
                JSONStringer jsStr = new JSONStringer();
                jsStr.array();
                for (byte b : bs) {
                    // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and a file
                    // holding "Hi" yields [72,105].
                    jsStr.value(b & 0xFF);
                }
                jsStr.endArray();
                json = jsStr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callJs(callback, json);
    }

    @JavascriptInterface
    public void getFileStringInWritePath(String file, String callback) {
        String json = Helper.getWriteFile(file);
        if (!json.isEmpty()) {
            try {
                // Wrapping the raw text with JSONObject escapes it, so text with quotes or line
                // breaks still yields valid JSON under "str".
                JSONObject obj = new JSONObject().put("str", json);
                json = obj.toString();
            } catch (JSONException e) {
                json = "";
                e.printStackTrace();
            }
        }
        callJs(callback, json);
    }

    @JavascriptInterface
    public void setMaxDownloadNum(Integer num) {
        DownloadUtil.setMaxDownloadNum(num);
    }

    @JavascriptInterface
    public void setDownTimeout(Integer ms) {
        DownloadUtil.setDownTimeout(ms);
    }

    @JavascriptInterface
    public void closeApp() {
        Helper.terminateProcess();
    }

    @JavascriptInterface
    public void reload() {
        _activity.reload();
    }

    @JavascriptInterface
    public void mkDir(String dir) {
        Helper.mkDir(dir);
    }

    @JavascriptInterface
    public void delDir(final String dir, final String callback) {
        // Directories and files go through the same helper, so delDir and delFile behave alike.
        Boolean out = Helper.deleteFile(dir);
        String json = "{\"ret\":" + out.toString() + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void delFile(final String dir, final String callback) {
        Boolean out = Helper.deleteFile(dir);
        String json = "{\"ret\":" + out.toString() + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void install(String apkPath) {
        Helper.installApk(apkPath, false);
    }

    @JavascriptInterface
    public void closeStartImg() {
        // Posted to the UI thread because it changes view visibility; showStartImg does the same
        // with VISIBLE.
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        _activity.showSplash(View.INVISIBLE);
                    }
                }
        );
    }

    @JavascriptInterface
    public void showStartImg() {
        _activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        _activity.showSplash(View.VISIBLE);
                    }
                }
        );
    }

    @JavascriptInterface
    public void h5b(String callback) {
        WebViewUtil.b(callback);
    }

    @JavascriptInterface
    public void getImei(String callback) {
        String imei = DeviceInfo.getIMEI();
        String json = "{\"imei\":\"" + imei + "\"}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void getSystemVersion(String callback) {
        String version = Build.VERSION.RELEASE;
        String json = "{\"version\":\"" + version + "\"}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void getSystemModel(String callback) {
        String model = Build.MODEL;
        String json = "{\"model\":\"" + model + "\"}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void getDeviceBrand(String callback) {
        String brand = Build.BRAND;
        String json = "{\"brand\":\"" + brand + "\"}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void regClose(Integer idx, String callback) {
        // -1 stores the script on this bridge; any other index looks up that activity and writes
        // its bridge's field directly, doing nothing if no activity is found.
        if (idx == -1) {
            _closeCb = callback;
        } else {
            WebViewActivity view = WebViewUtil.gi(idx);
            if (null != view) {
                view.getBridge()._closeCb = callback;
            }
        }
    }

    @JavascriptInterface
    public void run(String pageName) {
        WebViewUtil.runByAct(pageName, _activity);
    }

    @JavascriptInterface
    public void closeByName(final String pageName) {
        int idx = WebViewUtil.in(pageName);
        // A lookup result of -1 means no page has that name, and nothing is closed.
        if (-1 != idx) {
            WebViewUtil.r(idx);
        }
    }

    @JavascriptInterface
    public void closeByIdx(Integer idx) {
        WebViewUtil.r(idx);
    }

    @JavascriptInterface
    public void isExist(Integer idx, String callback) {
        Boolean can = WebViewUtil.e(idx);
        callJs(callback, "{\"exist\":" + can.toString() + "}");
    }

    @JavascriptInterface
    public void canGoBack(Integer idx, String callback) {
        Boolean can;
        // -1 is resolved to this activity's own index so the same lookup is used; canGoForward and
        // loadUrl do the same, while goBack, goForward, stopLoading and reload call the activity
        // directly for -1.
        if (idx == -1) {
            can = WebViewUtil.cb(_activity.getIdx());
        } else {
            can = WebViewUtil.cb(idx);
        }
        callJs(callback, "{\"can\":" + can.toString() + "}");
    }

    @JavascriptInterface
    public void canGoForward(Integer idx, String callback) {
        Boolean can;
        if (idx == -1) {
            can = WebViewUtil.cf(_activity.getIdx());
        } else {
            can = WebViewUtil.cf(idx);
        }
        callJs(callback, "{\"can\":" + can.toString() + "}");
    }

    @JavascriptInterface
    public void goBack(Integer idx) {
        if (idx == -1) {
            _activity.goBack();
        } else {
            WebViewUtil.gb(idx);
        }
    }

    @JavascriptInterface
    public void goForward(Integer idx) {
        if (idx == -1) {
            _activity.goForward();
        } else {
            WebViewUtil.gf(idx);
        }
    }

    @JavascriptInterface
    public void stopLoading(Integer idx) {
        if (idx == -1) {
            _activity.stopLoading();
        } else {
            WebViewUtil.sl(idx);
        }
    }

    @JavascriptInterface
    public void reload(Integer idx) {
        if (idx == -1) {
            _activity.reload();
        } else {
            WebViewUtil.rl(idx);
        }
    }

    @JavascriptInterface
    public void loadUrl(final Integer idx, final String url) {
        if (idx == -1) {
            WebViewUtil.lu(_activity.getIdx(), url);
        } else {
            WebViewUtil.lu(idx, url);
        }
    }

    @JavascriptInterface
    public void removeAllAct() {
        WebViewUtil.ral(false);
    }

    @JavascriptInterface
    public void copyStr(String jsonStr) {
        DeviceInfo.copyText(jsonStr);
    }

    @JavascriptInterface
    public void getCopyStr(String callback) {
        String jsonStr = DeviceInfo.getCopyStr();
        // JSONObject.quote escapes the clipboard text, so quotes or line breaks in it keep the
        // payload valid.
        String json = "{\"text\":" + JSONObject.quote(jsonStr) + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void getMacAddress(String callback) {
        String jsonStr = DeviceInfo.getMacAddress();
        String json = "{\"mac\":\"" + jsonStr + "\"}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void isRoot(final String callback) {
        Boolean can = Helper.isDeviceRooted();
        String json = "{\"root\":" + can.toString() + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void close() {
        // The finish step casts the host to WebViewActivity and is run by the handler, after the
        // close script has been posted to the UI thread.
        final Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                WebViewUtil.c((WebViewActivity) _activity);
            }
        };

        // With no close script registered the script step is skipped, but the delayed finish still
        // runs.
        if (null != _closeCb && !_closeCb.isEmpty()) {
            this._activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            _activity.eJs(_closeCb);
                        }
                    }
            );
        }

        // give the close callback a moment to run before the page goes away
        _mHandler.postDelayed(finishTask, 100);
    }

    @JavascriptInterface
    public void getBatteryLevel(String callback) {
        Double level = Helper.getBatteryLevel();
        // The Double is appended in Java's decimal form, e.g. 0.85 gives {"level":0.85}.
        String json = "{\"level\":" + level + "}";
        callJs(callback, json);
    }

    @JavascriptInterface
    public void openSysPhoto(Integer maxPic, Integer type, String callback) {
        ImagePicker.openPhoto(maxPic, type, callback);
    }

    /**
     * Hook for the menu button, empty here; WebJSInterface overrides it.
     */
    public void doDefShare() {
    }

    /**
     * Hook called from WebViewActivity.initByBundle to fill the share fields, empty here.
     */
    public void initDefShare() {
    }
}
