/*
 * Starts the app and checks what the script side relies on at launch: the preload folder, the page
 * URL, the jsMeCall interface and the splash image laid over the runtime's root. It then checks
 * that closeStartImg and showStartImg toggle the splash, and that Back reaches the script.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.utils.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Start, splash, Back. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheRuntimeUnderTheSplash() throws Exception {
        Script script = Script.start();
        String files = script.app.getFilesDir().getAbsolutePath() + "/";
        // The preload folder lies under the app's files directory, with http/game inside it.
        assertTrue(new File(files + "preload/http/game/").isDirectory());
        assertEquals("http://game/index.html?MENative=1", script.runtime.getUrl());
        assertEquals(files + "preload/", script.runtime.config.preloadPath);
        assertTrue(script.runtime.hasExternalInterface("jsMeCall"));

        FrameLayout root = script.runtime.getRootFrameLayout();
        assertTrue(root.getParent() == script.app.getRootLayout());
        // The splash is the root's last child, so it is drawn over the others.
        View splash = root.getChildAt(root.getChildCount() - 1);
        assertTrue(splash instanceof ImageView);
        assertEquals(R.drawable.main_bg, shadowOf(splash.getBackground()).getCreatedFromResId());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        assertEquals(View.VISIBLE, splash.getVisibility());

        script.call("closeStartImg");
        // Closing hides the splash as INVISIBLE, not GONE, and showing makes it visible again.
        assertEquals(View.INVISIBLE, splash.getVisibility());
        script.call("showStartImg");
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void backKeyTellsTheScript() throws Exception {
        Script script = Script.start();
        // A Back key down is answered to the script's back callback with an empty object.
        script.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("{}", script.answer("back"));
    }
}
