/*
 * Checks the web windows the script opens with run: each is a WebViewActivity known by name and
 * idx, started with the setting in its "bundle" extra. open() sends the setting, takes the started
 * intent and brings the activity up under Robolectric, whose WebView loads nothing but records the
 * last URL, which most checks read. Events the windows raise go to the interface the script named
 * with h5b, as JSON strings that event() unquotes; the tests that read them name it events first.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.utils.Helper;
import com.utils.WebJSBaseInterface;
import com.utils.WebViewActivity;
import com.utils.WebViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Web windows opened and managed by the script. */
@RunWith(RobolectricTestRunner.class)
public class WebWindowTest {
    /**
     * The name also forms the icon URL, and the only closing brace is the last character, which
     * later tests replace to add keys.
     */
    private static String page(String name, String url) {
        return "{\"name\":\"" + name + "\",\"icon\":\"https://example.com/" + name + ".png\",\"url\":\"" + url
                + "\",\"orientation\":1}";
    }

    /** Opens the window the app asked for, as the system would. */
    private static ActivityController<WebViewActivity> open(Script script, String setting) throws Exception {
        script.call("run", setting);
        Intent intent = Script.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its page load has been
        // requested before the test looks.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebView webView(WebViewActivity window) {
        return window.findViewById(R.id.webview);
    }

    /** An event from WebViewUtil: a JSON string "name|{...}". */
    private static String event(Script script, int count) throws Exception {
        // Each answer is a JSON string literal; wrapping it in brackets parses it as a one-element
        // array, undoing the quotes and escapes, so "ral|null" in quotes becomes ral|null.
        return new JSONArray("[" + script.answer("events", count) + "]").getString(0);
    }

    @Test
    public void runOpensReusesAndClosesWindowsByName() throws Exception {
        Script script = Script.start();
        script.call("h5b", "events");
        ActivityController<WebViewActivity> mallWindow = open(script, page("mall", "https://example.com/mall"));
        WebViewActivity mall = mallWindow.get();
        Bundle bundle = mall.getIntent().getBundleExtra("bundle");
        assertEquals("mall", bundle.getString("name"));
        assertEquals(1, bundle.getInt("orientation"));
        // idx names the window in later script calls such as isExist and loadUrl, and the close
        // event reports it.
        int idx = mall.getIdx();
        assertEquals(idx, bundle.getInt("idx"));
        assertEquals("https://example.com/mall", shadowOf(webView(mall)).getLastLoadedUrl());
        // an https page loads no http scripts that could reach the bridge
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(mall).getSettings().getMixedContentMode());
        script.call("isExist", idx, "exist");
        assertEquals("{\"exist\":true}", script.answer("exist"));

        // A second setting under the same name is expected to return the open window's idx, start
        // no activity and load the new URL in that window.
        assertEquals(idx, WebViewUtil.l(page("mall", "https://example.com/mall/2")));
        assertNull(Script.nextStarted());
        assertEquals("https://example.com/mall/2", shadowOf(webView(mall)).getLastLoadedUrl());
        script.call("loadUrl", idx, "https://example.com/mall/3");
        assertEquals("https://example.com/mall/3", shadowOf(webView(mall)).getLastLoadedUrl());
        script.call("canGoBack", idx, "back");
        assertEquals("{\"can\":false}", script.answer("back"));

        ActivityController<WebViewActivity> rank = open(script, page("rank", "https://example.com/rank"));
        script.call("closeByName", "mall");
        // Finishing does not run the lifecycle under Robolectric, so the controller drives it to
        // destroy before the close event is read.
        assertTrue(mall.isFinishing());
        mallWindow.pause().stop().destroy();
        String rai = event(script, 1);
        assertTrue(rai.startsWith("rai|"));
        JSONObject state = new JSONObject(rai.substring(4));
        assertEquals("mall", state.getString("name"));
        assertEquals(idx, state.getInt("idx"));
        assertEquals(1, state.getInt("exit"));
        script.call("isExist", idx, "exist");
        // The second answer under exist: the closed window no longer counts.
        assertEquals("{\"exist\":false}", script.answer("exist", 2));

        script.call("removeAllAct");
        assertTrue(rank.get().isFinishing());
        // removeAllAct finishes the remaining window and sends ral with null, the second event
        // after rai.
        assertEquals("ral|null", event(script, 2));
        rank.pause().stop().destroy();
    }

    @Test
    public void runWithoutUrlStartsNothing() throws Exception {
        Script script = Script.start();
        script.call("run", "{\"name\":\"mall\",\"icon\":\"\",\"orientation\":1}");
        assertNull(Script.nextStarted());
    }

    @Test
    public void closeCallsTheCloseCallbackAndSendsTheWindowBack() throws Exception {
        Script script = Script.start();
        script.call("h5b", "events");
        ActivityController<WebViewActivity> controller = open(script, page("mall", "https://example.com/mall"));
        WebViewActivity window = controller.get();
        WebJSBaseInterface bridge = window.getBridge();
        // Registers onClose() to run when the window closes; the back button then loads it as a
        // javascript: URL.
        bridge.regClose(-1, "onClose()");
        window.findViewById(R.id.back).performClick();
        assertEquals("javascript:onClose()", shadowOf(webView(window)).getLastLoadedUrl());
        // The c event is expected only after main-looper work posted up to 100 ms later has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(event(script, 1).startsWith("c|{\"name\":\"mall\""));

        // Back in a window goes to the page's script
        bridge.jsInterface("page");
        window.onBackPressed();
        assertEquals("javascript:page(\"onBackPressed\",{})", shadowOf(webView(window)).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void menuSharesTheWindowsTitleAndUrl() throws Exception {
        Script script = Script.start();
        ActivityController<WebViewActivity> controller = open(script, page("mall", "https://example.com/mall"));
        controller.get().findViewById(R.id.menu).performClick();
        // The menu starts a chooser; the ACTION_SEND intent sits inside it under EXTRA_INTENT, as
        // Intent.createChooser builds it.
        Intent send = Script.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("mall", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("mall\nhttps://example.com/mall", send.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause().stop().destroy();
    }

    @Test
    public void vconsoleAndNoDyJsActOnThePage() throws Exception {
        Script script = Script.start();
        // page() ends in its only closing brace, so this appends a key:
        // ...,"orientation":1,"vconsole":true}.
        String setting = page("debug", "https://example.com/debug").replace("}", ",\"vconsole\":true}");
        ActivityController<WebViewActivity> controller = open(script, setting);
        WebView view = webView(controller.get());
        // Robolectric loads no page, so the client's page-finished callback is called by hand to
        // trigger the injected script.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/debug");
        String js = shadowOf(view).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:(function(){var ele"));
        assertTrue(js.contains("vConsole v3.15.1"));
        // The injected script is URL-encoded inside the javascript: URL, so it is decoded before
        // searching for the asset's text.
        assertTrue(Uri.decode(js).contains(Helper.getAssetFile("vconsole.min.js")));
        controller.pause().stop().destroy();

        controller = open(script, page("shop", "https://example.com/shop").replace("}", ",\"noDyJs\":true}"));
        view = webView(controller.get());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/shop");
        // With noDyJs the finished page gets a script carrying the "can not use eval" text
        // instead.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("can not use eval"));
        controller.pause().stop().destroy();
    }
}
