/*
 * Runs a local HTTP server whose paths give a full body, a 404, a 302 to the full body, or a body
 * held back until release is counted down, and records each request's method and path. Downloads
 * are started through the script bridge. finished polls a callback's answers for the final ones,
 * the only answers that carry ret. Since DownloadUtil's limit is shared by every test, stop sets
 * it back to 3.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The script's downloads, from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 200000 bytes, each 7, compared byte for byte with the downloaded file.
     */
    private final byte[] body = new byte[200000];
    /**
     * Synchronized because the server's handlers add to it on pool threads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds /slow requests until counted down, keeping one download running.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Script script;

    @Before
    public void serve() throws Exception {
        Arrays.fill(body, (byte) 7);
        // Port 0 takes any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            if (path.equals("/slow")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().add("Location", base + "/file");
                // A length of -1 sends the 302 with no body, pointing at /file.
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/missing")) {
                exchange.sendResponseHeaders(404, 3);
                exchange.getResponseBody().write("no!".getBytes());
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // A thread pool, so a held /slow request does not block the others.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        script = Script.start();
    }

    @After
    public void stop() throws Exception {
        // Frees any held /slow handler before the server stops.
        release.countDown();
        script.call("setMaxDownloadNum", 3);
        server.stop(0);
    }

    /** The final answer to cb: {"ret":...}. */
    private String finished(String cb, int count) throws Exception {
        // Polls up to 1000 rounds of 10 ms. Progress answers have no ret and are skipped; count
        // picks the nth final answer to the same callback.
        for (int i = 0; i < 1000; i++) {
            List<String> done = new ArrayList<>();
            for (String answer : script.answers(cb)) {
                if (answer.contains("\"ret\"")) {
                    done.add(answer);
                }
            }
            if (done.size() >= count) {
                return done.get(count - 1);
            }
            Thread.sleep(10);
            Script.idle();
        }
        throw new AssertionError("no answer to " + cb);
    }

    @Test
    public void downloadsToTheFileWithProgress() throws Exception {
        // res/pack does not exist yet; downFile creates it.
        String target = script.app.getFilesDir() + "/res/pack/file.zip";
        script.call("downFile", base + "/file", target, true, "POST", "dl");
        assertEquals("{\"ret\":true,\"path\":\"" + target + "\"}", finished("dl", 1));
        assertTrue(Arrays.equals(body, Files.readAllBytes(new File(target).toPath())));
        // The server saw the POST method that was asked for.
        assertEquals("POST /file", requests.get(0));
        // The answer before the final one is the last progress answer, where progress and total
        // both equal the body length.
        JSONObject last = new JSONObject(script.answers("dl").get(script.answers("dl").size() - 2));
        assertEquals(body.length, last.getLong("progress"));
        assertEquals(body.length, last.getLong("total"));
    }

    @Test
    public void failuresAnswerTheStatusAndLeaveNoFile() throws Exception {
        String target = script.app.getFilesDir() + "/dl/missing.bin";
        script.call("downFile", base + "/missing", target, true, "GET", "missing");
        assertEquals("{\"ret\":false,\"code\":404}", finished("missing", 1));
        assertFalse(new File(target).exists());
        // Neither the target nor its .tmp file is left after a 404.
        assertFalse(new File(target + ".tmp").exists());

        script.call("downFile", base + "/moved", target, false, "GET", "moved");
        // Without redirect following, the 302 itself is a failure with that code; with following,
        // the same URL downloads /file.
        assertEquals("{\"ret\":false,\"code\":302}", finished("moved", 1));
        script.call("downFile", base + "/moved", target, true, "GET", "moved");
        // This is the second final answer to moved.
        assertEquals("{\"ret\":true,\"path\":\"" + target + "\"}", finished("moved", 2));
    }

    @Test
    public void startsNoMoreThanTheLimitAtOnce() throws Exception {
        // One download at a time, so b waits while a is held at /slow.
        script.call("setMaxDownloadNum", 1);
        String dir = script.app.getFilesDir() + "/dl/";
        script.call("downFile", base + "/slow", dir + "a", true, "GET", "a");
        script.call("downFile", base + "/file", dir + "b", true, "GET", "b");
        Thread.sleep(500);
        Script.idle();
        // Half a second later, the server has still seen only /slow.
        assertEquals(Arrays.asList("GET /slow"), requests);
        // Letting /slow answer ends a and starts b.
        release.countDown();
        finished("a", 1);
        assertEquals("{\"ret\":true,\"path\":\"" + dir + "b\"}", finished("b", 1));
        assertEquals(Arrays.asList("GET /slow", "GET /file"), requests);

        // a URL that the client refuses at once answers and frees its slot
        script.call("downFile", "127.0.0.1:8080/a.bin", dir + "c", true, "GET", "c");
        // This URL is refused by the client before any request: the answer is code 0, and its slot
        // is freed so d can run under the limit of 1.
        assertEquals("{\"ret\":false,\"code\":0}", finished("c", 1));
        script.call("downFile", base + "/file", dir + "d", true, "GET", "d");
        assertEquals("{\"ret\":true,\"path\":\"" + dir + "d\"}", finished("d", 1));
    }
}
