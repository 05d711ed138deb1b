package com.pf.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.ByteStreams;
import com.pf.common.utility.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Requests go to an in-process server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    private HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final AtomicInteger missCount = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/echo", exchange -> {
            bodies.add(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            byte[] out = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/api/missing", exchange -> {
            missCount.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postSendsParamsInTheBodyAndHandsTheResponseToCacheAndCaller() {
        List<String> cached = new CopyOnWriteArrayList<>();
        String body = new RequestTask.RequestTaskBuilder<>(() -> {
            HttpRequest request = new HttpRequest(url("/api/echo"));
            request.addParam("lang", "en_US");
            return request;
        }, new ResponseConverter.StringConverter())
                .setResponseCache((key, response) -> cached.add(key + " -> " + response))
                .submit(new NetworkTaskManager(), null)
                .blockingGet();

        assertEquals("{\"status\":\"OK\"}", body);
        assertEquals(1, bodies.size());
        assertEquals("lang=en_US", bodies.get(0));
        assertEquals(1, cached.size());
        assertTrue(cached.get(0), cached.get(0).endsWith("lang=en_US -> {\"status\":\"OK\"}"));
    }

    @Test
    public void failedGetIsSentThreeTimesThenFails() {
        try {
            new RequestTask.RequestTaskBuilder<>(() -> new HttpRequest(url("/api/missing")),
                    new ResponseConverter.StringConverter())
                    .setRequestMethod(RequestMethod.GET)
                    .submit(new NetworkTaskManager(), null)
                    .blockingGet();
            fail("a 404 must fail the request");
        } catch (RuntimeException expected) {
            assertTrue(String.valueOf(expected.getMessage()), String.valueOf(expected.getMessage()).contains("responseCode=404"));
        }
        assertEquals(1 + RequestTask.RETRY_TIMEOUTS.size(), missCount.get());
    }
}
