/*
 * Checks StorageMonitor, a shared instance that, once registered, receives media broadcasts and
 * passes the URI of ejected media to its current listener. The first test registers it directly
 * with a list-backed listener, then clears the listener and sends a second eject. The second test
 * lets a PostActivity screen register it, then expects the no-external-storage error dialog after
 * an eject of the external storage directory. Both set the public registered flag to false before
 * registering.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.beautycircle.controller.activity.PostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
        // The list's add method is the listener, so every URI delivered is recorded.
        monitor.setListener(ejected::add);
        monitor.register();

        Uri card = Uri.parse("file:///storage/sdcard1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_EJECT", card));
        // A MOUNTED broadcast for the same card is also sent, and the count of 1 below shows that
        // only the eject reaches the listener.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", card));
        // Broadcast receivers run on the main looper, so it is idled before checking what arrived.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ejected.size());
        assertEquals(card, ejected.get(0));

        // After the listener is cleared, a further eject is still received but reaches no
        // listener, so the list stays at one URI.
        monitor.clearListener(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_EJECT", card));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ejected.size());
    }

    @Test
    public void anEjectedCardWhileAScreenIsShownEndsInTheFatalNotice() {
        StorageMonitor monitor = StorageMonitor.getInstance();
        monitor.registered = false;
        // External storage is reported mounted, so the screen starts normally before the eject.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A screen's resume registers the monitor and listens.
        ActivityController<PostActivity> screen = Robolectric.buildActivity(PostActivity.class).setup();
        // No dialog exists before the eject, so the one found later must come from it.
        assertNull(ShadowDialog.getLatestDialog());

        // The eject names the emulated external storage directory itself, the storage whose loss
        // the screen reports.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_EJECT",
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        ShadowLooper.idleMainLooper();

        Dialog notice = ShadowDialog.getLatestDialog();
        // The dialog's text view must show the app's no-external-storage message.
        assertEquals(screen.get().getString(R.string.common_error_no_external_storage),
                ((TextView) notice.findViewById(R.id.alertDialog_text)).getText().toString());
        notice.dismiss();
        screen.pause().stop().destroy();
        // The screen's teardown leaves the shared instance marked registered, so the flag is reset
        // for later tests.
        monitor.registered = false;
    }
}
