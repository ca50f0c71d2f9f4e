package com.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Plain WebViews laid over the game's view, each known by an index. Indices start at 0 for each
 * main layout and are not reused; an index that names no web view is ignored. The plain forms run
 * on the caller's (UI) thread, the ...AtV forms post to the given activity's UI thread.
 */
public class MEWebViewHelper {
    private static FrameLayout sLayout;
    private static final SparseArray<WebView> sWebViews = new SparseArray<WebView>();
    private static int sNextIdx = 0;

    /**
     * Keeps the main activity's content layout, where createWebView adds its views.
     */
    public static void init(FrameLayout layout) {
        sLayout = layout;
        sWebViews.clear();
        sNextIdx = 0;
    }

    private static synchronized int nextIdx() {
        return sNextIdx++;
    }

    private static void addWebView(int idx, FrameLayout layout) {
        WebView webView = new WebView(layout.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        layout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        sWebViews.put(idx, webView);
    }

    public static int createWebView() {
        int idx = nextIdx();
        addWebView(idx, sLayout);
        return idx;
    }

    public static void setVisible(int idx, boolean visible) {
        WebView webView = sWebViews.get(idx);
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Places the view at x, y (left and top margins) with the given size, all in pixels.
     */
    public static void setWebViewRect(int idx, int x, int y, int width, int height) {
        WebView webView = sWebViews.get(idx);
        if (webView == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        webView.setLayoutParams(params);
    }

    /**
     * With back, the device's Back key steps back through this view's own pages while it can.
     */
    public static void loadUrl(int idx, String url, boolean back) {
        final WebView webView = sWebViews.get(idx);
        if (webView == null) {
            return;
        }
        if (back) {
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            webView.goBack();
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            webView.setOnKeyListener(null);
        }
        webView.loadUrl(url);
    }

    private static void removeWebView(int idx) {
        WebView webView = sWebViews.get(idx);
        if (webView == null) {
            return;
        }
        sWebViews.remove(idx);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    public static void removeAllWebView() {
        while (sWebViews.size() > 0) {
            removeWebView(sWebViews.keyAt(0));
        }
    }

    /**
     * Returns the new view's index at once; the view is added to layout on the UI thread.
     */
    public static int createWebAtV(Activity activity, final FrameLayout layout) {
        final int idx = nextIdx();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addWebView(idx, layout);
            }
        });
        return idx;
    }

    public static void setWebViewRectAtV(Activity activity, final int idx, final Float x, final Float y,
                                         final Float width, final Float height) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWebViewRect(idx, x.intValue(), y.intValue(), width.intValue(), height.intValue());
            }
        });
    }

    /**
     * When fit, the page is laid out at its own width and scaled down to the view's width.
     */
    public static void setScalesPageToFitAtV(Activity activity, final int idx, final boolean fit) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = sWebViews.get(idx);
                if (webView != null) {
                    WebSettings settings = webView.getSettings();
                    settings.setUseWideViewPort(fit);
                    settings.setLoadWithOverviewMode(fit);
                }
            }
        });
    }

    public static void loadUrlAtV(Activity activity, final int idx, final String url, final boolean back) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(idx, url, back);
            }
        });
    }

    public static void setBackgroundTransparentAtV(Activity activity, final int idx) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = sWebViews.get(idx);
                if (webView != null) {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    public static void removeWebViewAtV(Activity activity, final int idx) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeWebView(idx);
            }
        });
    }
}
