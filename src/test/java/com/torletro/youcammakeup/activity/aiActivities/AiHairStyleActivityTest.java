package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.flutter.PigeonAIHairstyle;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiHairStyleActivityTest {

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void roomOpensItsPageWhichGetsThePickedPhotoAsAFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The room's background steps run in turn.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The picker leaves the photo under -14 and opens the room on it.
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiHairStyleActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile)
                .putExtra("SOURCE_IMAGE_ID", -14L)
                .putExtra("face_count", 1)
                .putExtra("face_index", -1);
        AiHairStyleActivity room = Robolectric.buildActivity(AiHairStyleActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(room.isFinishing());
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("HAIR_STYLE_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);

        // The page asks its room for the photo, as Dart does: it gets the picked photo saved as a file.
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIHairstyleHostApi.sourceImage",
                PigeonAIHairstyle.AIHairstyleHostApi.getCodec())
                .send(null, replies::add);
        String path = (String) ((List<?>) replies.get(0)).get(0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);

        // The credits toast closes after 2 s and its reward is marked shown, so the next one can come.
        room.getCreditViewModel().postBuyCreditDialog(5, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(room.getCreditViewModel().getDialogData().getValue());

        // A sign-up publishes the sign-in credit, so the room shows its sign-in credits dialog.
        new SignUpResultCallback(signedIn -> kotlin.Unit.INSTANCE, room).onSignedIn(null, true);
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_free_credits_desc));
    }
}
