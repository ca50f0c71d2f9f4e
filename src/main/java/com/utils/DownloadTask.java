/*
 * Holds one download's state: its URL, the fin string, the names of its progress and finish
 * functions, the request handle, the response handler and the byte counters. The constructor
 * stores the inputs and then calls resetStatus.
 */
package com.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

class DownloadTask {
    String sUrl;
    String sFinal;
    String sProgressFunc;
    String sFinishFunc;
    AsyncHttpResponseHandler asyncResponseHandler;
    RequestHandle requestHandle;
    long tmpFileSize;
    byte[] data;
    long bytesReceived;
    long totalBytesExpected;
    long totalBytesReceived;

    DownloadTask(String url, String fin, String progressFunc, String finishFunc, RequestHandle request, AsyncHttpResponseHandler asyncHandler) {
        sUrl = url;
        sFinal = fin;
        sProgressFunc = progressFunc;
        sFinishFunc = finishFunc;
        requestHandle = request;
        asyncResponseHandler = asyncHandler;

        resetStatus();
    }

    /**
     * Zeroes the byte counters and drops buffered data; the URL, names and handles are kept.
     */
    void resetStatus() {
        bytesReceived = 0;
        tmpFileSize = 0;
        totalBytesReceived = 0;
        totalBytesExpected = 0;
        data = null;
    }
}
