package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
    public void theInitWaitsOnTheServerThatTheTestEnvironmentNames() throws Exception {
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        String domain = NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture().get(30, TimeUnit.SECONDS);
        assertEquals(server.getAddress(), domain);
        assertEquals(server.getAddress(), YMKNetworkAPI.getServerUrl());
        assertEquals(server.getAddress() + "/yce/init", YMKNetworkAPI.getUrlConfig().getYceApiUrl());
    }
}
