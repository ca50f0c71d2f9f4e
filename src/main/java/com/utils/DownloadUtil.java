/*
 * Queues each download as a Runnable and starts the queued ones under the class-wide lock, so the
 * running count and the waiting list change together. downFile builds the response handler and
 * queues the start. startWaiting starts queued downloads while slots are free. The handler's
 * onFinish, or a URL the client refuses at once, gives the slot back, which lets the next waiting
 * download start.
 */
package com.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.LinkedList;

import cz.msebera.android.httpclient.Header;

/**
 * The script's downloads, one DownloadTask each. At most sMaxDownloadNum run at once; the others
 * wait in order and start as running ones end. The body goes to "fullName.tmp" and is renamed to
 * fullName when complete. The script's callback gets {"progress":received,"total":expected} while
 * the body arrives, then {"ret":true,"path":"fullName"} or {"ret":false,"code":httpStatus}, with
 * code 0 when no answer came.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    /**
     * There are two clients because redirect following is a client setting; each task picks one by
     * its followRedirect.
     */
    private static final AsyncHttpClient sFollowClient = newClient(true);
    private static final AsyncHttpClient sDirectClient = newClient(false);
    /**
     * Downloads start in FIFO order. sRunning counts started downloads whose handler has not
     * finished. Both are touched only inside synchronized static methods or code those methods
     * run.
     */
    private static final LinkedList<Runnable> sWaiting = new LinkedList<Runnable>();
    private static int sMaxDownloadNum = 3;
    private static int sRunning = 0;

    private static AsyncHttpClient newClient(boolean followRedirect) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(followRedirect);
        return client;
    }

    /**
     * Raising the limit starts waiting downloads at once. Lowering it stops none; more start only
     * once the running count falls below it.
     */
    public static synchronized void setMaxDownloadNum(Integer num) {
        sMaxDownloadNum = num;
        startWaiting();
    }

    public static void setDownTimeout(Integer ms) {
        // Sets the same timeout, in milliseconds, on both clients.
        sFollowClient.setTimeout(ms);
        sDirectClient.setTimeout(ms);
    }

    /**
     * method "POST" posts, anything else gets; redirects are followed only with followRedirect.
     */
    public static synchronized void downFile(String url, String fullName, final Boolean followRedirect,
                                             final String method, String callback) {
        File tmp = new File(fullName + ".tmp");
        // Creates the target's folders, e.g. res/pack for .../res/pack/file.zip, since the handler
        // writes the .tmp file there.
        tmp.getParentFile().mkdirs();
        final DownloadTask task = new DownloadTask(url, fullName, callback, callback, null, null);
        task.asyncResponseHandler = new FileAsyncHttpResponseHandler(tmp) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // bytesReceived is the growth since the last call: totals of 8192 then 20000 give
                // 8192, then 11808.
                task.bytesReceived = bytesWritten - task.totalBytesReceived;
                task.totalBytesReceived = bytesWritten;
                task.totalBytesExpected = totalSize;
                Helper.callJs(task.sProgressFunc, "{\"progress\":" + bytesWritten + ",\"total\":" + totalSize + "}");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                task.tmpFileSize = file.length();
                File target = new File(task.sFinal);
                // An existing file at fullName is removed first so the rename can put the new body
                // in its place.
                target.delete();
                if (file.renameTo(target)) {
                    Helper.callJs(task.sFinishFunc, "{\"ret\":true,\"path\":\"" + task.sFinal + "\"}");
                } else {
                    // When the rename fails, the body is dropped and the answer is a failure
                    // carrying the HTTP status, e.g. 200.
                    file.delete();
                    Helper.callJs(task.sFinishFunc, "{\"ret\":false,\"code\":" + statusCode + "}");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Drops the partly written .tmp file. statusCode is the server's status, e.g. 404
                // or an unfollowed 302.
                file.delete();
                Helper.logE(TAG, task.sUrl + " failed: " + throwable);
                Helper.callJs(task.sFinishFunc, "{\"ret\":false,\"code\":" + statusCode + "}");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, giving the slot back and starting the next
                // waiting download.
                finished();
            }
        };
        sWaiting.add(new Runnable() {
            @Override
            public void run() {
                // The client is chosen when the download starts, not when it is queued.
                AsyncHttpClient client = followRedirect ? sFollowClient : sDirectClient;
                try {
                    if ("POST".equals(method)) {
                        task.requestHandle = client.post(task.sUrl, task.asyncResponseHandler);
                    } else {
                        task.requestHandle = client.get(task.sUrl, task.asyncResponseHandler);
                    }
                } catch (IllegalArgumentException e) {
                    // the client refused the URL at once: no request, so no handler call frees the slot
                    Helper.logE(TAG, task.sUrl + " refused: " + e);
                    Helper.callJs(task.sFinishFunc, "{\"ret\":false,\"code\":0}");
                    // This runs inside startWaiting's loop, so after the decrement the loop can
                    // start the next waiting download at once.
                    sRunning--;
                }
            }
        });
        startWaiting();
    }

    /**
     * Called from the client's handler, so it takes the class lock just as downFile does.
     */
    private static synchronized void finished() {
        sRunning--;
        startWaiting();
    }

    private static synchronized void startWaiting() {
        while (sRunning < sMaxDownloadNum && !sWaiting.isEmpty()) {
            // The count rises before run so that a start refused at once can take the slot back.
            // For example, a limit of 3 with 5 queued starts 3 and leaves 2 waiting.
            sRunning++;
            sWaiting.removeFirst().run();
        }
    }
}
