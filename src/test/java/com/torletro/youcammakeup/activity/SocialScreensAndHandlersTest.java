/*
 * Robolectric tests of app wiring and two sign-in and privacy screens. The first test checks that
 * a boot broadcast resolves to DauPromoteBootReceiver, that NotificationReceiver passes a tapped
 * link's data on to DeepLinkActivity, and that TemplateProvider serves a stored file by name but
 * refuses "..". The other tests check which social sign-in panels BCRegisterActivity shows and
 * that its back button finishes it, and that PrivacySettingsActivity fills its row list after
 * setup.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.LinearLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.deeplink.NotificationReceiver;
import com.torletro.youcammakeup.template.TemplateImageStore;
import com.torletro.youcammakeup.template.TemplateProvider;
import com.torletro.youcammakeup.unit.dau.DauPromoteBootReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensAndHandlersTest {

    @Test
    public void theBootBroadcastTheNotificationTapAndTheTemplateFilesReachTheirHandlers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the app's own receivers for ACTION_BOOT_COMPLETED from the merged manifest.
        List<ResolveInfo> boot = app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0);
        boolean rearms = false;
        for (ResolveInfo info : boot) {
            // The OR keeps any match, so the order and count of resolved receivers do not matter.
            rearms |= DauPromoteBootReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(rearms);

        // A tapped notification's link goes on to the deep link screen.
        app.getPackageManager().getReceiverInfo(new ComponentName(app, NotificationReceiver.class), 0);
        // Calls onReceive directly with an intent carrying only the link as its data.
        new NotificationReceiver().onReceive(app, new Intent().setData(Uri.parse("ymk://notice_page")));
        // The receiver was given the application context, so the start is recorded on the
        // application's shadow, not an activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ymk://notice_page", started.getDataString());

        // The template provider serves a stored details image by name, and nothing outside its folder.
        File image = new File(TemplateImageStore.getDetailsImagePath("look.jpg"));
        // Creates the folder first, because FileOutputStream throws FileNotFoundException when the
        // parent directory is missing.
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        Uri uri = TemplateProvider.makeUri(TemplateProvider.FileType.DETAILS_IMAGE, "look.jpg");
        // Read through the descriptor the provider hands out; it stays open, since closing it under
        // Robolectric on this JDK needs java.io opened to the tests.
        ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(uri, "r");
        // available() on a fresh stream over a local 3-byte file reports all 3 bytes.
        assertEquals(3, new FileInputStream(fd.getFileDescriptor()).available());
        try {
            // A ".." name must make openFileDescriptor throw FileNotFoundException; any other
            // result reaches the AssertionError, which the catch does not swallow.
            app.getContentResolver().openFileDescriptor(TemplateProvider.makeUri(TemplateProvider.FileType.DETAILS_IMAGE, ".."), "r");
            throw new AssertionError("a name outside the folder was served");
        } catch (java.io.FileNotFoundException expected) {
            // refused
        }
    }

    @Test
    public void theRegisterScreenShowsTheSocialSignInsOfTheLocaleAndBackCloses() {
        ActivityController<BCRegisterActivity> controller = Robolectric.buildActivity(BCRegisterActivity.class).setup();
        BCRegisterActivity screen = controller.get();
        // Under the test's default locale only the Facebook panel shows; WeChat and Weibo are
        // GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bc_fb_login_panel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bc_wechat_login_panel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bc_weibo_login_panel).getVisibility());
        assertTrue(screen.findViewById(R.id.bc_email_login).isShown());

        screen.findViewById(R.id.bcRegisterBackBtn).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePrivacyPageListsTheAutoFollowSwitchWithNoAccount() throws Exception {
        ActivityController<PrivacySettingsActivity> controller = Robolectric.buildActivity(PrivacySettingsActivity.class).setup();
        LinearLayout rows = controller.get().findViewById(R.id.item_notify_linearLayout);
        // The rows arrive after setup through posted work, so this polls up to 500 times at 20 ms
        // (about 10 s). Each pass runs the main looper's due tasks and stops as soon as a row
        // appears.
        for (int i = 0; i < 500 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one row is expected: the auto-follow switch, with no signed-in account.
        assertEquals(1, rows.getChildCount());
        controller.pause().stop().destroy();
    }
}
