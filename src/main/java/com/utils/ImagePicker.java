/*
 * A single shared picker holds the state of the current pick between open and the activity's
 * result: maxPic, the callback and the camera file. openPhoto moves to the UI thread and starts
 * the camera or the image chooser. The hosting activity must pass its results to onActivityResult,
 * which builds the path list, copying chosen content into files, and answers the script. init must
 * run first, since every step uses the activity. A second open before the first result replaces
 * the stored callback and limit.
 */
package com.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Picks photos through the system's own screens for the script's openSysPhoto: type 1 takes one
 * with the camera, any other type picks from the images, several when maxPic is more than 1. The
 * photos end up in files under Helper.getWritablePath(), at most maxPic of them, and the callback
 * gets {"paths":[...]}; a cancelled pick answers {"paths":[]}.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";
    /**
     * These request codes let onActivityResult tell its own results apart from any others the
     * activity passes on.
     */
    private static final int REQUEST_PICK = 0x5101;
    private static final int REQUEST_CAMERA = 0x5102;
    private static ImagePicker sInstance;

    private Activity mActivity;
    private int mMaxPic;
    private String mCallback;
    private File mCameraFile;

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    /**
     * The activity that starts the picker and passes its result to onActivityResult.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    public static void openPhoto(final Integer maxPic, final Integer type, final String callback) {
        final ImagePicker picker = getInstance();
        // The other activity is started on the UI thread. The Integer arguments are unboxed when
        // open is called.
        picker.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                picker.open(maxPic, type, callback);
            }
        });
    }

    private void open(int maxPic, int type, String callback) {
        mMaxPic = maxPic;
        mCallback = callback;
        if (type == 1) {
            // The camera writes into this file, which is named by the current time in
            // milliseconds.
            mCameraFile = new File(Helper.getWritablePath(), "photo_" + System.currentTimeMillis() + ".jpg");
            // The authority is the package name plus .fileprovider, so it must match a provider
            // declared for the app.
            Uri output = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The grant flags let the camera app write to the file behind the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multiple selection is asked for only when maxPic is over 1. The chooser may still
            // return more than maxPic, which the copy loop caps.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPic > 1);
            mActivity.startActivityForResult(intent, REQUEST_PICK);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are left alone, so the activity may pass all of its results
        // here.
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA) {
            return;
        }
        JSONArray paths = new JSONArray();
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                paths.put(mCameraFile.getAbsolutePath());
            } else {
                // A cancelled capture leaves no photo, so the empty file is removed and the answer
                // is an empty list.
                mCameraFile.delete();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> picked = new ArrayList<Uri>();
            // Several chosen items arrive as ClipData; a single one may arrive only through
            // getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            // The loop stops once maxPic paths are collected, counting only copies that worked.
            // With maxPic 2 and three items whose first copy fails, the second and third are kept.
            for (int i = 0; i < picked.size() && paths.length() < mMaxPic; i++) {
                String path = copyToWritablePath(picked.get(i), i);
                if (path != null) {
                    paths.put(path);
                }
            }
        }
        Helper.callJs(mCallback, "{\"paths\":" + paths.toString() + "}");
    }

    /**
     * Returns the copy's path, or null when the picked content could not be read.
     */
    private String copyToWritablePath(Uri uri, int i) {
        ContentResolver resolver = mActivity.getContentResolver();
        // getType may give null or an unknown type; the extension then falls back to jpg.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        // The index keeps names apart when several copies are made in the same millisecond.
        File file = new File(Helper.getWritablePath(),
                "pick_" + System.currentTimeMillis() + "_" + i + "." + (ext == null ? "jpg" : ext));
        // Both streams are closed by try-with-resources, whether the copy ends or fails.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Helper.logE(TAG, "copy " + uri + " failed: " + e);
            // A partly written copy is removed so no broken file stays behind.
            file.delete();
            return null;
        }
    }
}
