/*
 * Checks that customer logos are fetched over HTTP, written to local files and recorded in
 * preferences as a string that CustomerLogoFetcher.parseIdLocalPathMap turns back into an
 * id-to-path map. setUp starts a loopback HttpServer with one context that serves a short body and
 * counts GET requests, and one that answers 404. customer() builds status entries that point at
 * those contexts. downloadLogos starts the download and polls the preference while pumping the
 * main looper. tearDown stops the server and clears the cached status, the preference and the
 * static map, so each test starts with no logos.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.ProductItemInfoUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** The brands' logos named in the saved customer status, downloaded from an in-process server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class CustomerLogoFetcherTest {
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence an atomic counter;
     * the last assertion expects exactly one GET across both downloads.
     */
    private final AtomicInteger logoDownloads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and customer() reads it back through
        // getAddress(); a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logo/1.png", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                // Only GET is counted, so a request with another method made before a download
                // does not raise the count.
                logoDownloads.incrementAndGet();
            }
            byte[] out = "png1".getBytes(StandardCharsets.UTF_8);
            // The declared length is the 4 bytes of "png1", which the test later compares with the
            // saved file's content.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no body, and close ends the exchange because no
            // response stream is opened.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ModifiedDateCacheUtils.CUSTOMER_STATUS.clearCache();
        PreferenceHelper.setCustomerIdLocalImage("");
        // The static map is cleared as well as the preference, so a test cannot see ids left by an
        // earlier one.
        CustomerLogoFetcher.idLocalPathMap.clear();
    }

    private JSONObject customer(long id, String path) throws Exception {
        // Every entry gets the same lastModified of 1, so the second download in the test sees
        // unchanged entries.
        return new JSONObject().put("customerId", id).put("lastModified", 1)
                .put("imageURL", "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private static String downloadLogos() throws Exception {
        ProductItemInfoUnit.downloadCustomerLogos();
        // Up to 100 rounds of 100 ms (about 10 s), stopping as soon as the preference is
        // non-empty; idling the main looper runs the work the download posts there. On timeout the
        // empty value is returned and the assertions fail.
        for (int i = 0; i < 100 && TextUtils.isEmpty(PreferenceHelper.getCustomerIdLocalImage()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return PreferenceHelper.getCustomerIdLocalImage();
    }

    @Test
    public void aLogoIsDownloadedOnceAndOneTheServerLacksIsLeftOut() throws Exception {
        ModifiedDateCacheUtils.CUSTOMER_STATUS.saveCachedJson(new JSONObject().put("customerList",
                new JSONArray().put(customer(1, "/logo/1.png")).put(customer(2, "/missing.png"))));

        CustomerLogoFetcher.IdLocalPathMap logos = CustomerLogoFetcher.parseIdLocalPathMap(downloadLogos());

        // Customer 2's URL answers 404, so only id 1 gets a local path.
        assertEquals(Collections.singleton(1L), logos.keySet());
        assertEquals("png1", new String(Files.readAllBytes(Paths.get(logos.get(1L))), StandardCharsets.UTF_8));

        // Asked again, the logo already on file is used without a request.
        PreferenceHelper.setCustomerIdLocalImage("");
        // With both the preference and the static map emptied, only the file from the first run is
        // left, so a count still at 1 shows it was reused.
        CustomerLogoFetcher.idLocalPathMap.clear();
        assertEquals(Collections.singleton(1L), CustomerLogoFetcher.parseIdLocalPathMap(downloadLogos()).keySet());
        assertEquals(1, logoDownloads.get());
    }
}
