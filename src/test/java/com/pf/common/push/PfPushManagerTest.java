package com.pf.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import push.PushProvider;

@RunWith(RobolectricTestRunner.class)
public class PfPushManagerTest {
    private final List<String> seen = new ArrayList<>();

    private PfPushManager.PushHandler handler(String name, boolean claims) {
        return new PfPushManager.PushHandler() {
            @Override
            public void onTokenUpdated(@NonNull PushProvider provider, PfPushManager.TokenSupplier tokenSupplier) {
                seen.add(name + ":" + provider.name() + ":" + tokenSupplier.get());
            }

            @Override
            public boolean handleMessage(@NonNull PushProvider provider, Context context, PfPushManager.PushMessage message) {
                seen.add(name + ":" + message.getTitle());
                return claims;
            }
        };
    }

    private static FirebaseMessagingServicePf.FirebasePushMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new FirebaseMessagingServicePf.FirebasePushMessage(new RemoteMessage(bundle));
    }

    @After
    public void resetHandler() {
        PfPushManager.handler = PfPushManager.PushHandler.NO_OP;
    }

    @Test
    public void firebaseMessageReachesTheHandlersUntilOneClaimsIt() {
        PfPushManager.initialize(RuntimeEnvironment.getApplication(), new PfPushManager.PushHandler.CompositePushHandler(
                Arrays.asList(handler("a", false), handler("b", true), handler("c", true))));
        FirebaseMessagingServicePf service = new FirebaseMessagingServicePf();

        service.onMessageReceived(new RemoteMessage(bundleOf("Title", "Sale")));
        service.onNewToken("tok");

        assertEquals(Arrays.asList("a:Sale", "b:Sale", "a:FIREBASE:tok", "b:FIREBASE:tok", "c:FIREBASE:tok"), seen);
    }

    @Test
    public void theFirebaseHostFindsTheServiceByItsAction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        PfPushManager.initialize(app, handler("a", true));

        Service service = Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class)).create().get();
        ((FirebaseMessagingServicePf) service).onMessageReceived(new RemoteMessage(bundleOf("Title", "Sale")));

        assertEquals(Arrays.asList("a:Sale"), seen);
    }

    @Test
    public void initializeWithoutHandlerKeepsTheCurrentOne() {
        PfPushManager.PushHandler first = handler("a", true);
        PfPushManager.initialize(RuntimeEnvironment.getApplication(), first);
        PfPushManager.initialize(RuntimeEnvironment.getApplication(), null);
        assertSame(first, PfPushManager.getHandler());
    }

    @Test
    public void firebaseMessageReadsItsDataKeys() {
        FirebaseMessagingServicePf.FirebasePushMessage message = message("google.message_id", "m1", "Title", "T",
                "Msg", "B", "Nid", "7", "Link", "ymk://launcher", "IsSilent", "TRUE");
        assertEquals("m1", message.getId());
        assertEquals("T", message.getTitle());
        assertEquals("B", message.getBody());
        assertEquals("7", message.getNid());
        assertEquals("ymk://launcher", String.valueOf(message.getLink()));
        assertTrue(message.isSilent());
        // A key the data lacks gives the default; an empty link gives no Uri.
        assertEquals("", message.getIcon());
        assertNull(message("Link", "").getLink());
        assertFalse(message("IsSilent", "yes").isSilent());
    }

    private static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
