package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageMonitorTest {

    @Test
    public void ejectedMediaReachesTheCurrentListenerUntilItIsCleared() {
        StorageMonitor monitor = StorageMonitor.getInstance();
        // The shared instance outlives the previous test's application.
        monitor.registered = false;
        List<Uri> ejected = new ArrayList<>();
        monitor.setListener(ejected::add);
        monitor.register();

        Uri card = Uri.parse("file:///storage/sdcard1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_EJECT", card));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", card));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ejected.size());
        assertEquals(card, ejected.get(0));

        monitor.clearListener(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_EJECT", card));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ejected.size());
    }
}
