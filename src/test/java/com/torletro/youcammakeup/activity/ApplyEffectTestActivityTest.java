/*
 * Runs the apply-effect test page end to end against a local HTTP server. setUp registers three
 * routes on the server before starting it: a test JSON whose URLs point back at the same server, a
 * zip holding one PNG, and an upload sink that records each posted body. It then marks the app's
 * init future as done. The test types the JSON address, presses start, and polls the status text
 * while draining the main looper, then checks the status, the counts and the single recorded
 * upload. tearDown clears the init future, stops the server and drops the image the run left
 * current.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The module test page (test settings' "apply effect test" row) runs the cases of a test JSON that an in-process
 * server on the loopback address serves, and posts each result back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyEffectTestActivityTest {

    /**
     * Bound to port 0, so the operating system picks a free port; every URL is built from the port
     * read back after creation.
     */
    private HttpServer server;
    /**
     * Upload handlers run on the server's dispatcher thread while the test thread reads the list,
     * so a concurrent list is used.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A single case, T1, with one LIPSTICK effect; the image-zip and upload URLs both point at
        // this same server, so the whole run stays on loopback.
        serve("/test.json", ("{\"testImageZipUrl\":\"" + base + "/images.zip\",\"uploadResultUrl\":\"" + base
                + "/upload\",\"testCases\":[{\"testId\":\"T1\",\"effects\":[{\"type\":\"LIPSTICK\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        serve("/images.zip", zipOfOnePhoto());
        // Reads the whole request body as UTF-8 and records it, then answers 200 with length -1,
        // meaning no response body.
        server.createContext("/upload", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // The routes are registered first, so no request can arrive at an unrouted path.
        server.start();
        // The app server's init has answered (its stand-in: a done future), so requests are sent.
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
    }

    @After
    public void tearDown() {
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
        // The run leaves its test photo as the current image -7.
        ViewEngine.getInstance().releaseImage(-7L);
        // Resets the current image id to -1 with no extra argument.
        StatusManager.getInstance().setImageId(-1L, null);
    }

    /**
     * Registers a route at path that answers HEAD with only a Content-Length header and answers
     * any other method with the full body.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                // The downloader asks for the size first.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            // The length is known ahead of time, so the response has a fixed length; closing the
            // stream in try-with-resources completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
    }

    /**
     * Builds an 8x8 ARGB bitmap left blank, encodes it as PNG (the quality value of 100 does not
     * affect PNG), and stores it as the zip's only entry, face.png.
     */
    private static byte[] zipOfOnePhoto() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("face.png"));
            out.write(png.toByteArray());
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    @Test
    public void aTestJsonRunsItsCaseToTheEngineAndUploadsTheResult() throws Exception {
        // setup() drives the activity through create, start and resume so its views exist before
        // they are used.
        ActivityController<ApplyEffectTestActivity> controller = Robolectric.buildActivity(ApplyEffectTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyEffectTestActivity.class)).setup();
        ApplyEffectTestActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.testJsonUrlEditText))
                .setText("http://127.0.0.1:" + server.getAddress().getPort() + "/test.json");
        activity.findViewById(R.id.startButton).performClick();

        TextView status = activity.findViewById(R.id.statusTextView);
        // Polls at most 300 times with a 50 ms sleep, about 15 seconds, until the status is
        // non-empty, draining the main looper on each pass so that posted UI updates run.
        for (int i = 0; i < 300 && status.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The engine stand-in finds no face in the photo, so the case fails (before its output is named) and says why.
        assertEquals("null : Failure\nReason: No face detected", status.getText().toString());
        // One photo came out of the zip, and progress shows one of one cases done.
        assertEquals("1", ((TextView) activity.findViewById(R.id.imageCountTextView)).getText().toString());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.progressTextView)).getText().toString());
        assertEquals(1, uploads.size());
        // The upload body doubles as the failure message, so a mismatch prints what was actually
        // posted.
        assertTrue(uploads.get(0), uploads.get(0).contains("No face detected"));
        // Finishes the activity's lifecycle so it does not carry over into later tests.
        controller.pause().stop().destroy();
    }
}
