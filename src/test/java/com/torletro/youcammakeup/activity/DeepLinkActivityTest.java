package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.utility.GDPRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Test
    public void aLinkInTheAppsSchemeOpensTheDeepLinkEntry() {
        // A browser's or another app's link, in the scheme ActionUrlHelper reads.
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.appscheme);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://launcher"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void aLauncherLinkOpensTheLauncher() {
        // IntentLauncher's own back link, "ymk://launcher", from a user who has consented before.
        GDPRUtils.markAgreed();
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://launcher"))).setup().get();
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
    }
}
