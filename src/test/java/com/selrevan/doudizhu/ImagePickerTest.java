/*
 * Exercises openSysPhoto for the gallery and the camera. The app starts a system activity for a
 * result, the test feeds a result back through the shadow activity, and the app answers the
 * callback with a "paths" array of files it wrote into its files directory. As used here, the
 * first argument limits the number of pictures and the second picks the source, 0 for the gallery
 * and 1 for the camera.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Photos picked through the system's screens. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    @Test
    public void picksAtMostMaxPicImagesIntoFiles() throws Exception {
        Script script = Script.start();
        // Allows at most 2 pictures from the gallery.
        script.call("openSysPhoto", 2, 0, "photos");
        ShadowActivity.IntentForResult pick = shadowOf(script.app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent result = new Intent();
        // Three images are offered, each holding its own two bytes {i, 9}, so every copy can be
        // matched to its source and the third must be dropped.
        for (int i = 1; i <= 3; i++) {
            Uri image = Uri.parse("content://com.example.gallery/image/" + i);
            shadowOf(script.app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {(byte) i, 9}));
            // The first URI creates the ClipData and later ones are added as items, giving a
            // three-item multiple selection.
            if (result.getClipData() == null) {
                result.setClipData(ClipData.newRawUri("photo", image));
            } else {
                result.getClipData().addItem(new ClipData.Item(image));
            }
        }
        shadowOf(script.app).receiveResult(pick.intent, Activity.RESULT_OK, result);
        JSONArray paths = script.json("photos").getJSONArray("paths");
        assertEquals(2, paths.length());
        for (int i = 0; i < 2; i++) {
            assertTrue(paths.getString(i).startsWith(script.app.getFilesDir().getAbsolutePath()));
            // Path i holds image i+1's bytes, so the first two images are kept, in order.
            assertArrayEquals(new byte[] {(byte) (i + 1), 9}, Files.readAllBytes(new File(paths.getString(i)).toPath()));
        }

        script.call("openSysPhoto", 2, 0, "photos");
        pick = shadowOf(script.app).getNextStartedActivityForResult();
        // A cancelled pick still answers, with an empty paths array; the count 2 waits for this
        // second answer.
        shadowOf(script.app).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"paths\":[]}", script.answer("photos", 2));
    }

    @Test
    public void takesOnePhotoWithTheCamera() throws Exception {
        Script script = Script.start();
        script.call("openSysPhoto", 1, 1, "photo");
        ShadowActivity.IntentForResult camera = shadowOf(script.app).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a FileProvider URI for a new "photo_" file in the files
        // root.
        assertTrue(output.toString().startsWith("content://com.selrevan.doudizhu.fileprovider/files/photo_"));

        // The camera result carries no data; the app uses the output file it chose.
        shadowOf(script.app).receiveResult(camera.intent, Activity.RESULT_OK, null);
        JSONObject answer = script.json("photo");
        assertEquals(1, answer.getJSONArray("paths").length());
        String path = answer.getJSONArray("paths").getString(0);
        // The answered path is that file in the files directory, named by the URI's last segment.
        assertEquals(script.app.getFilesDir() + "/" + output.getLastPathSegment(), path);
    }
}
