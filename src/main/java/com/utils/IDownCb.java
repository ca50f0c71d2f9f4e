package com.utils;

import android.net.Uri;

/**
 * Called on the UI thread once a downloaded image is saved; the Uri is null when it was not saved.
 */
public interface IDownCb {
    void downCb(Uri uri);
}
