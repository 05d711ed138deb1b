/*
 * Starts the result page the way the camera's video result does: a plain host activity calls the
 * video-result helper, and the intent it started is used to build the page. The test then checks
 * that the page stays open and that its cached Flutter engine answers the sourceVideo pigeon
 * channel with the path the helper was given.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.torletro.youcammakeup.flutter.PigeonResultPage;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResultPageActivityTest {

    @Test
    public void videoResultOpensTheResultPageWithTheSavedVideo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent the camera's video result builds (VideoNavigatorDialog).
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the next line can
        // read it back from the host.
        ResultPageActivity.startVideoResultPage(camera, "/sdcard/DCIM/clip.mp4", "video");
        Intent intent = Shadows.shadowOf(camera).getNextStartedActivity();

        ResultPageActivity activity = Robolectric.buildActivity(ResultPageActivity.class, intent).setup().get();
        // Runs tasks posted to the main looper, such as pending fragment work, before the page is
        // looked up by its tag.
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("RESULT_PAGE_FRAGMENT");
        assertFalse(activity.isFinishing());

        // The page asks its own engine for the video to show, as Dart does.
        List<Object> replies = new ArrayList<>();
        // Sending null with the pigeon codec stands in for Dart's call, and the reply is collected
        // in the list.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.ResultPageCallbackApi.sourceVideo",
                PigeonResultPage.ResultPageCallbackApi.getCodec())
                .send(null, replies::add);
        // Pigeon wraps a successful result as a one-element list, so the reply should be a list
        // holding only the path passed to startVideoResultPage.
        assertEquals(Arrays.asList((Object) "/sdcard/DCIM/clip.mp4"), replies.get(0));
    }
}
