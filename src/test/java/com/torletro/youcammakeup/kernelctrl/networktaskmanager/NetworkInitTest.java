/*
 * Checks how the network task manager's init future resolves. With an empty environment setting it
 * fails with a CompositeException within ten seconds, and the first test also passes that failure
 * to RxJavaPlugins.onError under a recording uncaught handler and expects nothing recorded. With a
 * local AppServer started and named, the future yields the server's address, which YMKNetworkAPI
 * then uses for its server URL and its init URL. The server field is set only by the second test,
 * so tearDown stops a server only when one was started.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkInitTest {
    private AppServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void withNoNetworkTheInitFailsOnceAndALateFailureOfItDoesNotEndTheApp() throws Exception {
        // No server is named: the production domains can't be reached, as on a phone with no network.
        TestConfigHelper.getInstance().setEnvInfo("");
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        ListenableFuture<String> init = NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture();
        // get with a timeout wraps the init's failure in an ExecutionException; if the init never
        // settles, get throws TimeoutException instead, which fails assertThrows rather than
        // hanging the test.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> init.get(10, TimeUnit.SECONDS));
        // The cause's text is the assertion message, so a failure of another type shows what it
        // was.
        assertTrue(String.valueOf(failure.getCause()), failure.getCause() instanceof CompositeException);

        // Each request waiting on the init fails with it; RxJava hands the ones a zip or an ended emitter can't
        // take to its error handler, which must not pass them to the thread's uncaught handler.
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // The handler is swapped only around the onError call and restored in finally, so the
        // recording handler cannot stay on this thread for later tests.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            RxJavaPlugins.onError(failure.getCause());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list, rather than checking its size, prints any recorded
        // throwables when the assertion fails.
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void theInitWaitsOnTheServerThatTheTestEnvironmentNames() throws Exception {
        // The server's files go in a folder under the app's files dir; tearDown stops the server
        // after the test.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        String domain = NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture().get(30, TimeUnit.SECONDS);
        assertEquals(server.getAddress(), domain);
        assertEquals(server.getAddress(), YMKNetworkAPI.getServerUrl());
        // The init URL is the server address followed by /yce/init.
        assertEquals(server.getAddress() + "/yce/init", YMKNetworkAPI.getUrlConfig().getYceApiUrl());
    }
}
