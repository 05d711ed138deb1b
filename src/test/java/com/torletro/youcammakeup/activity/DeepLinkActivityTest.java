/*
 * Robolectric tests of the app's deep-link entry: that the manifest routes a browsable link in the
 * app's scheme to DeepLinkActivity, that the launcher link starts the launcher, and how an unknown
 * host and an unknown pick-photo feature are told to the user. open() marks consent as given and
 * mounts storage before building the entry for a link. The two error tests check that the entry
 * stays open while its dialog shows and finishes only once the dialog is answered.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.utility.GDPRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Test
    public void aLinkInTheAppsSchemeOpensTheDeepLinkEntry() {
        // A browser's or another app's link, in the scheme ActionUrlHelper reads.
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.appscheme);
        // The scheme comes from the app's own resources, and BROWSABLE is the category a browser
        // adds to the links it follows.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://launcher"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves against the app's manifest without starting anything, so only the routing is
        // checked.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void aLauncherLinkOpensTheLauncher() {
        // IntentLauncher's own back link, "ymk://launcher", from a user who has consented before.
        GDPRUtils.markAgreed();
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://launcher"))).setup().get();
        // The entry's onward start is read from the shadow's record.
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static DeepLinkActivity open(String link) {
        // Consent and mounted storage are set before setup(), which runs the entry's onCreate
        // where the link is handled.
        GDPRUtils.markAgreed();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void aLinkOfNoKnownTypeSaysComingSoonAndItsOkClosesTheEntry() {
        // ActionUrlHelper throws UnknownDeeplinkException for a host it has no branch for (the A/B list is unset).
        DeepLinkActivity entry = open("ymk://no_such_page");
        // The newest dialog shown is the one the entry opened for the link.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(entry.getString(R.string.feature_is_not_supported_coming_soon),
                ((TextView) dialog.findViewById(R.id.alertDialog_text)).getText().toString());
        // The entry waits for the user while the dialog shows.
        assertFalse(entry.isFinishing());
        dialog.findViewById(R.id.alertDialog_buttonPositive).performClick();
        // OK finishes the entry straight away, with no looper run.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aPickPhotoLinkOfAnUnknownFeatureAsksForAnUpgrade() {
        // A newer build's feature: isSupportedDeepLink knows no such mode, so NeedUpdateException.
        DeepLinkActivity entry = open("ymk://action/pickphoto/no_such_feature");
        // This message comes in an AlertDialog, so it is read through ShadowAlertDialog.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entry.getString(R.string.Message_Dialog_unsupported_deeplink), shadowOf(upgrade).getMessage().toString());
        assertFalse(entry.isFinishing());
        // Cancelling the dialog, unlike OK, finishes the entry only after the main looper runs
        // what the cancel posted.
        upgrade.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
    }
}
