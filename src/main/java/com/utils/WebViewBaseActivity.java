/*
 * Hosts a WebView screen that subclasses build on: onCreate runs initUI, which finds the views,
 * configures the WebView through initWebView (interface removal, settings, layer type, then the
 * two clients) and finally calls the initJSInterface hook. Navigation and script execution are
 * exposed as public methods, and most of them post their work to the UI thread so other threads
 * and bridge objects can call them. The WebViewClient and WebChromeClient pass page-start,
 * page-finish, URL override and console events back to overridable methods on the activity.
 * _isFront, the _mAlert dialog and the _bridge reference are state shared between the lifecycle
 * methods and these callbacks.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrevan.doudizhu.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewBaseActivity extends Activity {
    /**
     * Appended to the WebView's default user agent in initWebViewSettings after a ";" separator,
     * so a default agent X becomes "X;MEBrower/1.0;MEApp/1.0".
     */
    public static final String UA = "MEBrower/1.0;MEApp/1.0";
    /**
     * Nothing in this class assigns the bridge, so it stays null unless a subclass sets it;
     * onBackPressed checks it for null before using it.
     */
    protected WebJSBaseInterface _bridge = null;
    protected WebView webView = null;
    protected String _url = "";
    /**
     * Stays -1 unless a subclass assigns it, and getIdx returns it unchanged.
     */
    protected int _idx = -1;
    /**
     * Gates both the Log method and WebView content debugging, and it must already be true when
     * initUI runs or debugging is not switched on.
     */
    protected boolean _debug = false;
    /**
     * True only between onResume and onPause, so isFront reports whether the activity is currently
     * in the foreground.
     */
    protected boolean _isFront = false;
    protected String preloadPath = "preload/";
    protected String preloadFullPath = "";

    protected ImageView backImg = null;
    protected ImageView menuImg = null;
    protected TextView proText = null;
    protected RelativeLayout topRightUI = null;

    protected ImageView splashImg = null;
    /**
     * Holds the last dialog shown by onJsAlert so that dismissAlert can close it later.
     */
    protected AlertDialog _mAlert = null;

    protected String TAG = "WebViewBaseActivity";

    public boolean isFront() {
        return _isFront;
    }

    /**
     * Joins the arguments with "|" and drops the trailing separator, so Log("a", "b") writes "a|b"
     * under TAG; nothing is written unless _debug is true.
     */
    public void Log(String... args) {
        if (this._debug) {
            String _s = "";
            int count = args.length;
            for (int i = 0; i < count; i++) {
                _s += args[i] + "|";
            }
            _s = _s.substring(0, _s.length() - 1);
            Log.d(TAG, _s);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    public String getPreloadFullPath(){
        return preloadFullPath;
    }

    public String getPreloadPath() {
        return  preloadPath;
    }

    /**
     * Returns the decor view's android.R.id.content container, the FrameLayout that holds the
     * layout set by setContentView.
     */
    public FrameLayout getRootLayout() {
        return  (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public int getIdx() {
        return _idx;
    }

    public WebJSBaseInterface getBridge() {
        return this._bridge;
    }

    /**
     * Requires that webview_activity contains every id looked up here, because showTopRight and
     * the WebView methods use these references without a null check.
     */
    protected void initUI() {
        setContentView(R.layout.webview_activity);
        webView = (WebView) findViewById(R.id.webview);
        splashImg = (ImageView) findViewById(R.id.splashImg);
        proText = (TextView) findViewById(R.id.proText);
        menuImg = (ImageView) findViewById(R.id.menu);
        backImg = (ImageView) findViewById(R.id.back);
        topRightUI = (RelativeLayout) findViewById(R.id.toprightUI);
        // The WebView is configured before the debugging switch and before initJSInterface, so a
        // subclass hook always sees a WebView that already has its settings and clients.
        initWebView();
        if (this._debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        initJSInterface();
    }

    /**
     * An empty hook that subclasses override to register their JavaScript interfaces; it runs last
     * in initUI.
     */
    protected void initJSInterface() {

    }

    /**
     * On API levels 11 through 16 this removes three interface names from the page's JavaScript
     * scope. Any Throwable is printed and swallowed so that WebView setup continues.
     */
    protected void removeJavascriptInterfaces() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl){
        webView.loadDataWithBaseURL(baseUrl, data, mimeType,encoding ,historyUrl);
    }

    /**
     * Despite the parameter name, this loads any URL; it posts to the UI thread and silently does
     * nothing if webView is null at that moment.
     */
    public void loadUrl(final String js) {
        final WebViewBaseActivity act = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (act.webView == null) {
                    return;
                }
                act.webView.loadUrl(js);
            }
        });
    }

    /**
     * goBack, goForward, reload and stopLoading post to the UI thread and, unlike loadUrl, do not
     * check webView for null.
     */
    public void goBack(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
            }
        });
    }

    public void goForward(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.goForward();
            }
        });
    }

    /**
     * canGoBack and canGoForward query the WebView directly on the caller's thread, so they should
     * be called from the UI thread, where WebView expects its methods to run.
     */
    public boolean canGoBack(){
        return webView.canGoBack();
    }

    public boolean canGoForward(){
        return webView.canGoForward();
    }

    public void reload(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    public void stopLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
            }
        });
    }

    /**
     * Builds a call in which func is wrapped in double quotes and param is inserted as is, so
     * callJs("bridge", "login", "{\"a\":1}") runs bridge("login",{"a":1}); param must therefore
     * already be a valid JavaScript expression.
     */
    public void callJs(String jsFuncName, String func, String param) {
        String jS = jsFuncName + "(\"" + func + "\"," + param + ")";
        eJs(jS);
    }
    /**
     * Runs the script by loading a "javascript:" URL on the UI thread, which evaluates it in the
     * currently loaded page.
     */
    public void eJs(final String js) {
        final WebViewBaseActivity act = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                act.webView.loadUrl("javascript:" + js);
            }
        });

    }

    /**
     * Replaces eval with a function that logs an error and returns null, and wraps
     * Document.prototype.createElement so that "script" and "iframe" return null while other tags
     * go to the saved original. It affects only the document loaded when it is called.
     */
    public void forbidDyJs(){
        String js="javascript:" +
                "            var _eval = eval;\n" +
                "            var _createElement=Document.prototype.createElement;\n" +
                "            eval = function(){\n" +
                "                console.error(\"can not use eval#####################\");\n" +
                "                return null;\n" +
                "            };\n" +
                "            Document.prototype.createElement = function(tagName){\n" +
                "            \tif(tagName == \"script\" || tagName == \"iframe\"){\n" +
                "            \t\tconsole.error(\"can not use Document createElement#####################\");\n" +
                "            \t\treturn null;\n" +
                "            \t}else{\n" +
                "            \t\treturn _createElement.call(this,tagName);\n" +
                "            \t}\n" +
                "            };\n";
        eJs(js);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this._isFront = false;
        this.Log("onPause===================>");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this._isFront = true;
        this.Log("onResume===================>");
    }

    @Override
    public void finish() {
        super.finish();
        this.Log("finish===================>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.Log("onDestroy===================>");
    }

    /**
     * The default back handling is not called, so the activity does not finish on its own here;
     * the event is forwarded to the page through the bridge as callJs("onBackPressed", "{}"), or
     * ignored when no bridge is set.
     */
    @Override
    public void onBackPressed() {
        this.Log("onBackPressed===================>");
        if (null != this._bridge) {
            this._bridge.callJs("onBackPressed", "{}");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Because TAG is passed as the first argument, the line logged is
        // "WebViewBaseActivity|onConfigurationChanged===>2" for landscape orientation.
        Log(TAG, "onConfigurationChanged===>" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon ){
    }
    public void onPageFinished(WebView view, String url){
    }

    /**
     * Always returns true, so the WebView never loads the URL itself. Either Helper hands the URL
     * to another activity, or the view loads it explicitly: a URL whose query has Referer=abc is
     * loaded with the header "Referer: abc", and a URL without that parameter is loaded with no
     * extra headers.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(Helper.shouldOpenAppByUrl(url)){
            Helper.openSchemeInActivity(url,this);
        }else {
            String referer = Uri.parse(url).getQueryParameter("Referer");
            if(null!=referer && !referer.isEmpty()) {
                Map extraHeaders = new HashMap();
                extraHeaders.put("Referer", referer);
                view.loadUrl(url, extraHeaders);
            }else{
                view.loadUrl(url);
            }
        }
        return  true;
    }

    /**
     * Takes a View visibility constant such as View.GONE, and does nothing when the layout had no
     * splash image.
     */
    protected void showSplash(int show){
        if(null==splashImg){
            return;
        }
        splashImg.setVisibility(show);
    }

    protected void showTopRight(int show){
        topRightUI.setVisibility(show);
    }

    /**
     * Each callback forwards to the activity's overridable method of the same name before logging,
     * so subclasses react to navigation without replacing this client.
     */
    protected void setWebViewClient() {
        final  WebViewBaseActivity act = this;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                act.Log("shouldOverrideUrlLoading===============>" + url);
                return  act.shouldOverrideUrlLoading(webView,url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate fails validation
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                act.onPageStarted(view,url,icon);
                act.Log("onPageStarted===============>" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                act.onPageFinished(view,url);
                act.Log("onPageFinished===============>" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * An empty hook; the chrome client returns true after calling it, so the WebView does not log
     * console messages by its default path.
     */
    protected void onConsoleMessage(ConsoleMessage cm) {
    }

    /**
     * Clears the field even when the dialog was already closed by its OK button, so a second call
     * does nothing.
     */
    public void dismissAlert(){
        if (this._mAlert != null) {
            this._mAlert.dismiss();
        }
        this._mAlert =null;
    }

    protected void setWebChromeClient() {
        final WebViewBaseActivity act = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder ab = new AlertDialog.Builder(act);
                ab.setMessage(message)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog ab2 = ab.create();
                ab2.show();
                act._mAlert = ab2;
                result.cancel();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                act.onConsoleMessage(cm);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
                return super.onJsConfirm(webView, url, message, result);
            }

            // These three overloads carry no @Override because they are not part of the public
            // WebChromeClient API; WebView versions that look them up by name for file inputs call
            // them, and all three open the same chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                WebViewBaseActivity.this.openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType) {
                WebViewBaseActivity.this.openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile,
                                        String acceptType, String capture) {
                WebViewBaseActivity.this.openFileChooseProcess();
            }
        });
    }

    /**
     * Interfaces are removed before any settings or clients are installed; hardware layers are
     * used on KitKat and later, software rendering below it.
     */
    protected void initWebView() {
        removeJavascriptInterfaces();
        initWebViewSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setWebViewClient();
        setWebChromeClient();
    }

    /**
     * Looks up the MIME type from the URL's file extension and returns null when MimeTypeMap knows
     * no mapping for it.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Starts a system chooser for any openable content with request code 0; onActivityResult only
     * passes the result to the superclass.
     */
    protected void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "xfile"),
                0);
    }

    protected void initWebViewSettings() {

        WebSettings settings = webView.getSettings();
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);

        // Accepting third-party cookies and refusing mixed HTTP content inside HTTPS pages both
        // need API 21, so both are set only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setGeolocationEnabled(true);
        // File URLs may not reach other files or other origins, and file and content URLs are
        // blocked entirely, so pages can load only network or data content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setPluginState(WebSettings.PluginState.OFF);

        String ua = settings.getUserAgentString() + ";" + UA;
        settings.setUserAgentString(ua);

    }
}
