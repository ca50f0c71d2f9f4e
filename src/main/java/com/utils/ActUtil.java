/*
 * Loads a URL, passed in the "url" intent extra, into a WebView inside a title-less, fully
 * transparent activity. PayWebViewClient checks every navigation and resource load: any URL that
 * Helper.shouldOpenAppByUrl accepts goes to Helper.openSchemeInActivity and the activity finishes.
 * Other URLs load in the same WebView, with a Referer header added when the URL has a non-empty
 * "Referer" query parameter. onDestroy releases the WebView.
 */
package com.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ActUtil extends Activity {
    /**
     * Created in onCreate and set to null in onDestroy; it stays null when onCreate finishes
     * early.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout fills the window.
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        String url;
        try {
            // Missing extras, or any exception while reading them, finish the activity before any
            // window or view setup.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                finish();
                return;
            }
            url = bundle.getString("url");
        }
        catch (Exception e) {
            finish();
            return;
        }
        // Must run before setContentView below; Android rejects window feature requests once
        // content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置透明窗口
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Window alpha 0 makes the whole window, page included, invisible to the user while the
        // page still loads.
        lp.alpha = 0f;
        win.setAttributes(lp);

        LinearLayout mLinearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(width, height);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mLinearLayout, mLayoutParams);

        mWebView = new WebView(getApplicationContext());
        // This params object was already passed to setContentView; giving it weight 1 lets the
        // WebView fill the vertical layout.
        mLayoutParams.weight = 1;

        mWebView.setVisibility(View.VISIBLE);
        mLinearLayout.addView(mWebView, mLayoutParams);

        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        WebSettings webSettings = mWebView.getSettings();
        // 设置高优先加载
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 开启 Dom Storage
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // http resources also load inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebView.setWebViewClient(new PayWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        Uri uri = Uri.parse(url);
        // Example: a URL whose query holds Referer=X is loaded with the header "Referer: X"; an
        // absent or empty parameter loads it with no extra header.
        String referer = uri.getQueryParameter("Referer");
        if (referer == null || referer.isEmpty()) {
            mWebView.loadUrl(url);
        } else {
            Map extraHeaders = new HashMap();
            extraHeaders.put("Referer", referer);
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    private class PayWebViewClient extends WebViewClient {
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        /**
         * Runs for every resource the page loads, so a matching URL in a subresource also triggers
         * the app hand-off and closes the activity.
         */
        public void onLoadResource(WebView view, String url) {
            if (Helper.shouldOpenAppByUrl(url)) {
                Helper.openSchemeInActivity(url, ActUtil.this);
                ActUtil.this.finish();
            } else {
                super.onLoadResource(view, url);
            }
        }

        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                url = request.toString();
            }

            // The same test as in onLoadResource, applied to top-level navigations.
            if (Helper.shouldOpenAppByUrl(url)) {
                Helper.openSchemeInActivity(url, ActUtil.this);
                ActUtil.this.finish();
            } else {
                // The Referer query parameter is applied again on each navigation, as in onCreate.
                Uri uri = Uri.parse(url);
                String referer = uri.getQueryParameter("Referer");
                if (referer == null || referer.isEmpty()) {
                    view.loadUrl(url);
                } else {
                    Map extraHeaders = new HashMap();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                }
            }
            // Returning true tells the WebView the app has handled the URL, so the only loading is
            // the explicit loadUrl call above, which carries the header.
            return true;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity outright instead of going back through WebView history.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            // Any Throwable from destroy is ignored so teardown always reaches the null
            // assignment.
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
            mWebView = null;
        }
    }
}
