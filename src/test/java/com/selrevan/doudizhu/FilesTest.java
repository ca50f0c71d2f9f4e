/*
 * Drives the app's file calls through the script bridge and checks both the JSON answers sent to
 * each callback and the real files left under the app's files directory. Each test starts a fresh
 * Script, sends a call that names a callback, then reads the answer for that name. Answers build
 * up in order, so a second answer under the same name is read with a count of 2.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The script's file calls and paths. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Test
    public void savesCopiesAndDeletes() throws Exception {
        Script script = Script.start();
        // The trailing slash lets each path below be built by concatenation; folder "a" does not
        // exist yet, so the save also checks that it is made.
        String dir = script.app.getFilesDir() + "/data/";
        script.call("saveFile", "{\"level\":3}", dir + "a/save.json", "saved");
        assertEquals("{\"ret\":true}", script.answer("saved"));
        // A stored JSON text is answered as the JSON itself, not as a string or bytes (contrast
        // the plain-text file in the next test).
        script.call("getFileInWritePath", dir + "a/save.json", "read");
        assertEquals("{\"level\":3}", script.answer("read"));

        script.call("copyFile", dir + "a/save.json", dir + "copy.json", "copied");
        assertEquals("{\"ret\":true}", script.answer("copied"));
        // Copying a missing source answers false; the count 2 waits for this second "copied"
        // answer instead of rereading the first.
        script.call("copyFile", dir + "missing", dir + "copy2.json", "copied");
        assertEquals("{\"ret\":false}", script.answer("copied", 2));
        // The target "b/c" does not exist yet; the read below checks that the file arrived with
        // the same content.
        script.call("copyDir", dir + "a", dir + "b/c", "dirCopied");
        assertEquals("{\"ret\":true}", script.answer("dirCopied"));
        assertEquals("{\"level\":3}", new String(Files.readAllBytes(new File(dir + "b/c/save.json").toPath())));

        script.call("delFile", dir + "copy.json", "deleted");
        assertEquals("{\"ret\":true}", script.answer("deleted"));
        // delDir removes "b" along with the "c" folder and the file copied into it.
        script.call("delDir", dir + "b", "dirDeleted");
        assertEquals("{\"ret\":true}", script.answer("dirDeleted"));
        assertFalse(new File(dir + "copy.json").exists());
        assertFalse(new File(dir + "b").exists());
        // mkDir takes no callback, so only the folder itself is checked; both levels "d" and "e"
        // are made.
        script.call("mkDir", dir + "d/e");
        assertTrue(new File(dir + "d/e").isDirectory());
    }

    @Test
    public void readsFilesAsJsonBytesStringOrMd5() throws Exception {
        Script script = Script.start();
        String file = script.app.getFilesDir() + "/plain.txt";
        script.call("saveFile", "hi", file, "saved");
        // not JSON: one answer, the bytes
        script.call("getFileInWritePath", file, "read");
        assertEquals("[104,105]", script.answer("read"));
        assertEquals(1, script.answers("read").size());
        script.call("getFileByteInWritePath", file, "bytes");
        assertEquals("[104,105]", script.answer("bytes"));
        script.call("getFileStringInWritePath", file, "str");
        assertEquals("{\"str\":\"hi\"}", script.answer("str"));
        script.call("getMd5", file, "md5");
        assertEquals("{\"md5\":\"49f68a5c8493ec2c0bf489821c21fc3b\"}", script.answer("md5"));
        script.call("getMd5", file + ".missing", "md5");
        assertEquals("{\"md5\":\"\"}", script.answer("md5", 2));
        script.call("saveFile", "say \"hi\" \\o/", file, "saved");
        script.call("getFileStringInWritePath", file, "str");
        assertEquals("say \"hi\" \\o/", script.json("str").getString("str"));
    }

    @Test
    public void answersAssetsAndPaths() throws Exception {
        Script script = Script.start();
        script.call("getFileInApp", "platform", "asset");
        assertEquals("{\"channelId\":1}", script.answer("asset"));
        script.call("getFileInApp", "vconsole.min.js", "asset");
        assertEquals("false", script.answer("asset", 2));
        String files = script.app.getFilesDir().getAbsolutePath() + "/";
        script.call("getWritablePath", "path");
        assertEquals("{\"path\":\"" + files + "\"}", script.answer("path"));
        script.call("getPreloadFullPath", "path");
        assertEquals("{\"path\":\"" + files + "preload/http/game/\"}", script.answer("path", 2));
        script.call("getExternalDir", "path");
        assertEquals("{\"path\":\"" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tyddz/\"}", script.answer("path", 3));
    }
}
