/*
 * Hosts one bridged web page configured from the "bundle" intent extra. onCreate runs the base
 * setup and reads the extra to set index, name, URL, flags, orientation and debugging. It then
 * registers itself through WebViewUtil.ai and loads the URL. The same bundle sets the bridge's
 * close script and default share, and the page name keys a cached task icon. Back and menu taps go
 * to the bridge's close and doDefShare; onDestroy tears down the WebView and calls
 * WebViewUtil.raa.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selrevan.doudizhu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WebViewActivity extends WebViewBaseActivity implements View.OnClickListener {
    public static int viewTag = 0;
    /**
     * When true, forbidDyJs runs after every page finish; initByBundle overwrites this default,
     * and an absent key reads as false.
     */
    protected boolean _noDyJs = true;
    /**
     * Stays -1 until a portrait or landscape value from the bundle has been applied.
     */
    protected int _orientation = -1;
    public static SparseArray<WebViewActivity> webActs = new SparseArray<WebViewActivity>();
    protected String _iconUrl;
    protected String _name;

    /**
     * When false, shouldOverrideUrlLoading returns false, so the WebView loads every URL itself.
     */
    protected boolean _openApp = false;
    protected boolean _vconsole = false;

    @Override
    public boolean isFront() {
        return _isFront;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        TAG = "AppActivity";

        super.onCreate(savedInstanceState);

        // Runs after the base setup because initByBundle calls methods on _bridge.
        _initExtra();

        WebViewUtil.ai(this);

        webView.loadUrl(_url);
        Log("onCreate===================>" + _idx);
    }

    public Boolean isDebug() {
        return _debug;
    }

    public void initByBundle(Bundle bundle) {
        // Keys missing from the bundle read as false, 0 or null, since no defaults are given.
        boolean debug = bundle.getBoolean("debug");
        _idx = bundle.getInt("idx");
        _name = bundle.getString("name");
        _iconUrl = bundle.getString("icon");
        _url = bundle.getString("url");
        int ori = bundle.getInt("orientation");
        _noDyJs = bundle.getBoolean("noDyJs");
        _openApp = bundle.getBoolean("openApp");
        String closeCb = bundle.getString("closeCb");
        _vconsole = bundle.getBoolean("vconsole");
        // -1 stores the close script on this activity's own bridge.
        _bridge.regClose(-1, closeCb);
        _bridge.initDefShare();

        Log("initByBundle===================>", _name, _iconUrl, _url, "" + _noDyJs, "" + _orientation, "" + _idx);
        // Only portrait (1) and landscape (0) are applied; a missing "orientation" key reads as 0
        // and so requests landscape.
        if (ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ) {
            // Skipped when the value is already applied, avoiding a repeat orientation request.
            if (ori != _orientation) {
                _orientation = ori;
                setRequestedOrientation(_orientation);
            }
        }

        // Debugging can only be switched on: false is ignored, and once _debug is true a repeat
        // request returns early; WebContents debugging is process-wide and needs API 19.
        if (debug) {
            if (debug == _debug) {
                return;
            }

            _debug = debug;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    private void _initExtra() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        initByBundle(bundle);
        _setTaskIcon(_iconUrl);
    }

    @Override
    protected void initUI() {
        super.initUI();
        showSplash(View.INVISIBLE);
        backImg.setOnClickListener(this);
        menuImg.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        // Cached resources are used even when stale, and the network is used only for what is
        // missing.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    }

    @Override
    protected void initJSInterface() {
        _bridge = new WebJSInterface(this);
        webView.addJavascriptInterface(_bridge, WebJSBaseInterface.JS);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (_openApp) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (_vconsole) {
            _bridge.addVConsole();
        }
        if (_noDyJs) {
            forbidDyJs();
        }
    }

    private void _setTaskIcon(String url) {
        Bitmap bitmap = null;
        // cached icon file is named after the URL-safe Base64 of the page name, on one line
        String to = Helper.getExternalDir() + Base64.encodeToString(_name.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        File file = Helper.getFile(to);

        // A cached icon is decoded from disk; otherwise it is downloaded to the same path and
        // decoded from the returned URI.
        if (null != file) {
            bitmap = BitmapFactory.decodeFile(to);
            _setDescAndName(bitmap);
            return;
        }

        final WebViewActivity act = this;
        Helper.downImg(url, to, new IDownCb() {
            @Override
            public void downCb(Uri uri) {
                ContentResolver cr = act.getContentResolver();
                try {
                    InputStream in = cr.openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    act._setDescAndName(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void _setDescAndName(Bitmap bitmap) {
        // TaskDescription needs API 21; older devices keep the default task label and icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taskDesc =
                    new ActivityManager.TaskDescription(_name, bitmap);
            setTaskDescription(taskDesc);
        }
    }

    private boolean _closeIng;

    public void setCloseIng(boolean b) {
        _closeIng = b;
    }

    public boolean isCloseIng() {
        return _closeIng;
    }

    @Override
    public void onClick(View v) {
        // Back runs the bridge's close sequence (close script, then delayed finish); menu triggers
        // the default share.
        switch (v.getId()) {
            case R.id.back:
                _bridge.close();
                break;

            case R.id.menu:
                _bridge.doDefShare();
                break;

            default:
                break;
        }
    }

    public String getName() {
        return _name;
    }

    public String getUrl() {
        return _url;
    }

    public int getOri() {
        return _orientation;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The closing mark is cleared whenever the activity pauses or resumes.
        setCloseIng(false);

        Log("onPause===================>" + _idx);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setCloseIng(false);
        Log("onResume===================>" + _idx);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        webView.destroy();
        webView = null;
        Log("onDestroy===================>" + _idx);

        dismissAlert();
        WebViewUtil.raa(this);
        Log("onDestroy===================>" + _idx);
    }
}
