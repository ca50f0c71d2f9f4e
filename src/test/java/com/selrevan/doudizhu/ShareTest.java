/*
 * Covers share and install, which hand text and files to other apps. Started intents are read back
 * from the shadow application, and a chooser is unwrapped to the intent it carries. The image
 * share downloads a picture from a local HTTP server, so it is checked without and then with
 * storage permission. The chooser is polled for, since it appears only after the download.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.utils.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Files handed to other apps through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Content URI prefix of the app's FileProvider authority.
     */
    private static final String PROVIDER = "content://com.selrevan.doudizhu.fileprovider/";

    /** The share intent inside the chooser the app started, or null when none was started. */
    private static Intent shared() {
        // Takes the next started activity off the queue, so each call of shared reads a new one.
        Intent chooser = Script.nextStarted();
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            return null;
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTextThroughTheChooser() throws Exception {
        Script script = Script.start();
        // Type 1 shares text: the second argument becomes the subject and the fourth the text, and
        // the URL does not appear in the text extra.
        script.call("share", 1, "Join my table", "https://example.com/room/8", "Room 8 is open", "Share");
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Join my table", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Room 8 is open", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesAnImageFromAUrlOnlyWithStoragePermission() throws Exception {
        // The app's own icon supplies real PNG bytes to serve.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/table.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/table.png";
            Script script = Script.start();
            // Type 2 shares an image; without permission to write external storage, nothing is
            // started.
            script.call("share", 2, "My table", url, "", "");
            Script.idle();
            assertNull(shared());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            script.call("share", 2, "My table", url, "", "");
            Intent send = null;
            // Up to 500 tries 10 ms apart, about 5 s, running the looper each time so the download
            // can finish and the chooser can start.
            for (int i = 0; i < 500 && send == null; i++) {
                Thread.sleep(10);
                Script.idle();
                send = shared();
            }
            assertEquals("image/*", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(stream.toString().startsWith(PROVIDER));
            // The downloaded image is kept as share.jpg in the external game folder.
            assertTrue(new File(Helper.getExternalDir() + "share.jpg").length() > 0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void installsAnExistingApkOnly() throws Exception {
        Script script = Script.start();
        // The APK is placed in the external game folder, which lies under the provider's
        // "external" root as the URI below shows.
        File apk = new File(Helper.getExternalDir(), "game-2.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        // install needs the file to exist; the missing path below starts nothing.
        script.call("install", apk.getPath());
        Intent view = Script.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The provider maps the external storage root to "external/", followed by the folder and
        // file name.
        assertEquals(PROVIDER + "external/.tyddz/game-2.apk", view.getData().toString());

        script.call("install", apk.getPath() + ".missing");
        assertNull(Script.nextStarted());
    }
}
