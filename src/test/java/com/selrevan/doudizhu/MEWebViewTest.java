/*
 * Covers the web views the script lays over the game by index. Each creation adds a WebView to the
 * activity's root layout and answers its index; later calls name that index to place, load, style
 * or remove the view. webViews collects the WebView children in layout order, so a view's position
 * in the list follows creation order. Destroying the activity removes any that are left.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.utils.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Web views laid over the game. */
@RunWith(RobolectricTestRunner.class)
public class MEWebViewTest {
    /**
     * Only direct children of the root layout are searched, and views of other kinds are skipped.
     */
    private static List<WebView> webViews(Script script) {
        List<WebView> found = new ArrayList<>();
        FrameLayout layout = script.app.getRootLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                found.add((WebView) layout.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void createsPlacesLoadsAndRemovesWebViews() throws Exception {
        Script script = Script.start();
        script.call("crateMEWebView", "created");
        // Indexes count up from 0 in creation order.
        script.call("crateMEWebView", "created");
        assertEquals("{\"idx\":0}", script.answers("created").get(0));
        assertEquals("{\"idx\":1}", script.answers("created").get(1));
        List<WebView> views = webViews(script);
        assertEquals(2, views.size());
        WebView first = views.get(0);

        // Doubles are sent with type code F; the app truncates them to whole pixels, so 20.5
        // becomes a top margin of 20.
        script.call("setMEWebViewRect", 0, 10.0, 20.5, 300.0, 200.0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);

        // Scale-to-fit turns on the wide viewport setting.
        script.call("setMEWebViewScaleFit", 0, true);
        assertTrue(first.getSettings().getUseWideViewPort());
        script.call("loadUrlMEWebView", 0, "https://example.com/notice", false);
        assertEquals("https://example.com/notice", shadowOf(first).getLastLoadedUrl());
        script.call("setMEWebViewBackTransparent", 0);
        assertEquals(Color.TRANSPARENT, shadowOf(first).getBackgroundColor());
        // an index that names no web view is ignored
        script.call("loadUrlMEWebView", 7, "https://example.com/other", false);

        // Removing index 0 leaves only the second view.
        script.call("removeMEWebView", 0);
        assertEquals(1, webViews(script).size());
        // Destroying the activity removes the remaining web view as well.
        script.controller.pause().stop().destroy();
        assertEquals(0, webViews(script).size());
    }

    @Test
    public void openUrlByWebViewReplacesViewZero() throws Exception {
        Script script = Script.start();
        script.call("crateMEWebView", "created");
        // Hides the script's view 0 and adds a new visible view at the given place and size, here
        // with a height of 480.
        Helper.openUrlByWebView("https://example.com/rules", 0, 100, 640, 480);
        List<WebView> views = webViews(script);
        assertEquals(View.GONE, views.get(0).getVisibility());
        assertEquals(View.VISIBLE, views.get(1).getVisibility());
        assertEquals("https://example.com/rules", shadowOf(views.get(1)).getLastLoadedUrl());
        assertEquals(480, views.get(1).getLayoutParams().height);

        // loaded with back: the Back key steps back through its own pages, then is not taken
        // (Robolectric's WebView hands key events to no listener, so the test does)
        WebView view = views.get(1);
        // Two history entries give the view one earlier page to go back to.
        shadowOf(view).pushEntryToHistory("https://example.com/rules");
        shadowOf(view).pushEntryToHistory("https://example.com/rules/2");
        // The listener is read from the view's private listener info so the test can call it
        // directly.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(view, "getListenerInfo"), "mOnKeyListener");
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first Back finds an earlier page, so the listener goes back once and consumes the
        // key.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, up));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // With no earlier page left, the listener returns false and the key passes on.
        assertFalse(keys.onKey(view, KeyEvent.KEYCODE_BACK, up));
    }
}
