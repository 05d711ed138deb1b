/*
 * Starts a loopback HttpServer whose /feed path answers with the current value of answer, then
 * sends GETs through NetTask.newGetTask. A repeated multipart request is expected to come back
 * from the cache, and the newer body is expected to replace the cached entry later. setUp clears
 * the static CacheDatabases handles, which outlive a single test. Results come back through
 * PromisedTask callbacks, so the helpers run the main looper until a value shows up.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pf.common.database.CacheDatabases;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.context.PfCommon;

/** GETs go to an in-process server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class NetTaskTest {

    private HttpServer server;
    /**
     * volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String answer = "v1";

    @Before
    public void setUp() throws Exception {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        CacheDatabases.openHelper = null;
        CacheDatabases.readableDatabase = null;
        CacheDatabases.writableDatabase = null;
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the UTF-8 byte count, or the client reads a short or
            // hanging body.
            exchange.sendResponseHeaders(200, out.length);
            // Closing the body stream completes the exchange.
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Tries up to 500 times with 10 ms sleeps, about five seconds plus looper work, and returns
     * null if the value never appears; callers then fail on the comparison.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500 && value.get() == null; i++) {
            // Runs tasks queued on the main looper, where task callbacks may be posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value.get();
    }

    private NetTask.HttpResponse get(HttpRequest request) throws InterruptedException {
        AtomicReference<NetTask.HttpResponse> result = new AtomicReference<>();
        // A fresh task for each request.
        PromisedTask<HttpRequest, Float, NetTask.HttpResponse> task = NetTask.newGetTask(NetTask.TimeoutConfig.DEFAULT);
        task.then(new PromisedTask.ResultTask<NetTask.HttpResponse>() {
            @Override
            public void deliver(NetTask.HttpResponse response) {
                result.set(response);
            }
        });
        task.execute(request);
        return await(result::get);
    }

    @Test
    public void cachedGetIsAnsweredFromTheCacheAndRefreshedInTheBackground() throws Exception {
        // Built from the port the server actually bound.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
        HttpRequest first = new HttpRequest(url);
        // Both requests set multipart the same way; the cache is later read by url alone.
        first.setMultipart(true);
        assertEquals("v1", get(first).body);

        // From here a network answer would be "v2", so a "v1" body can only come from the cache.
        answer = "v2";
        HttpRequest second = new HttpRequest(url);
        second.setMultipart(true);
        NetTask.HttpResponse cached = get(second);
        assertEquals(200, cached.responseCode);
        assertEquals("v1", cached.body);

        // The supplier returns null until the cache entry for url reads "v2", so await keeps
        // polling until the background refresh has stored it.
        assertEquals("v2", await(() -> {
            String data = CacheDatabases.getCache().getData(url);
            return "v2".equals(data) ? data : null;
        }));
    }
}
