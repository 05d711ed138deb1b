/*
 * Drives AiHairStyleActivity under Robolectric on a 64x48 photo under -14, opened from the
 * launcher tile for one face. It then calls the page's AIHairstyleHostApi through dart, the way
 * the Dart side would. Each test checks one answer or one handoff: the photo file, the credit and
 * sign-in dialogs, apply, back, more colours, history, the store page, image to video, launch info
 * and the face check. openRoom repeats the first test's setup, and dart polls for replies that
 * come from a worker thread. Only the RxJava schedulers are reset afterwards.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.AiHairStylePickerActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.IAPWebViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAIHairstyle;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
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
        // Only the scheduler handlers are undone here.
        RxJavaPlugins.reset();
    }

    @Test
    public void roomOpensItsPageWhichGetsThePickedPhotoAsAFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The room's background steps run in turn.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Computation work is made synchronous too, not only io.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The picker leaves the photo under -14 and opens the room on it.
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // Besides the entry source and photo id, the room gets a face count of 1 and a face index
        // of -1.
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
        // The reply is read right after send with no idle, so this call must answer synchronously.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIHairstyleHostApi.sourceImage",
                PigeonAIHairstyle.AIHairstyleHostApi.getCodec())
                .send(null, replies::add);
        String path = (String) ((List<?>) replies.get(0)).get(0);
        // inJustDecodeBounds fills only outWidth and outHeight, so the size is read without
        // loading the pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // 64 by 48 shows the file keeps the source bitmap's size.
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);

        // The credits toast closes after 2 s and its reward is marked shown, so the next one can come.
        room.getCreditViewModel().postBuyCreditDialog(5, null);
        // Moves the main looper clock on 2 s so delayed dismissal runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(room.getCreditViewModel().getDialogData().getValue());

        // A sign-up publishes the sign-in credit, so the room shows its sign-in credits dialog.
        new SignUpResultCallback(signedIn -> kotlin.Unit.INSTANCE, room).onSignedIn(null, true);
        ShadowLooper.idleMainLooper();
        // The latest dialog holds the sign-in credits text view, so it is the sign-in credits
        // dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_free_credits_desc));
    }

    /** Opens the room from the launcher tile on a 64x48 photo, as the first test does. */
    private AiHairStyleActivity openRoom() {
        // Same order as the first test: storage, synchronous schedulers, the photo under -14, then
        // setup() and an idle.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiHairStyleActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile)
                .putExtra("SOURCE_IMAGE_ID", -14L)
                .putExtra("face_count", 1)
                .putExtra("face_index", -1);
        AiHairStyleActivity room = Robolectric.buildActivity(AiHairStyleActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return room;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiHairStyleActivity room, String method, Object... args) {
        // The page is looked up on every call, so each call reaches the engine the current page
        // was created with.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("HAIR_STYLE_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        // Empty calls send null; otherwise the arguments go as a list encoded with the host API's
        // codec.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIHairstyleHostApi." + method,
                PigeonAIHairstyle.AIHairstyleHostApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        ShadowLooper.idleMainLooper();
        // Some answers come from a worker thread: the main looper takes them within seconds.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            // An interrupt fails the test instead of being swallowed.
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
            ShadowLooper.idleMainLooper();
        }
        // Unlike the other helpers this does not return null: with no reply after about 10 s,
        // get(0) throws.
        return (List<?>) replies.get(0);
    }

    @Test
    public void applyHandsTheResultAndStyleToThePhotoEditor() {
        AiHairStyleActivity room = openRoom();
        Map<String, Object> params = new HashMap<>();
        params.put("hairstyle", "style-1");
        // Arguments, in order: the result path, true, the params and false.
        dart(room, "onApply", "/sdcard/result.jpg", true, params, false);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        // Both extras are only checked for presence.
        assertNotNull(next.getSerializableExtra("RESULT_IMAGE_PATH"));
        assertNotNull(next.getSerializableExtra("AI_HAIRSTYLE_SETTING"));
        // true for ENABLE_WATERMARK follows from the arguments passed to onApply.
        assertTrue(next.getBooleanExtra("ENABLE_WATERMARK", false));
        assertTrue(room.isFinishing());
    }

    @Test
    public void backFromTheLauncherTileReopensThePicker() {
        AiHairStyleActivity room = openRoom();
        // onBack with false leads back to the hairstyle picker.
        dart(room, "onBack", false);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(AiHairStylePickerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(room.isFinishing());
    }

    @Test
    public void moreColoursGoesToThePhotoEditorsHairColours() {
        AiHairStyleActivity room = openRoom();
        // onBack with true goes to the editor with AI_HAIRSTYLE_MORE_COLOR set instead.
        dart(room, "onBack", true);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AI_HAIRSTYLE_MORE_COLOR", false));
        assertTrue(room.isFinishing());
    }

    @Test
    public void historyOpensTheHairstyleHistory() {
        AiHairStyleActivity room = openRoom();
        // The one argument is the feature name.
        dart(room, "openHistoryPage", "hairstyle");
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(HistoryPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theStorePageOpensForAnUnpaidUser() {
        AiHairStyleActivity room = openRoom();
        // Arguments are the feature name, an id and empty params.
        dart(room, "goIapWebPage", "hairstyle", "guid-1", new HashMap<String, Object>());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(IAPWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the other handoffs, the room stays open behind the store page.
        assertFalse(room.isFinishing());
    }

    @Test
    public void imageToVideoOpensItsRoomOnTheResult() throws Exception {
        AiHairStyleActivity room = openRoom();
        // A 32x24 PNG, a different size from the source photo, so the check below can tell them
        // apart.
        java.io.File result = java.io.File.createTempFile("hair", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(result)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The second argument is sent as null.
        dart(room, "openImageToVideoFeatureRoom", result.getPath(), null);
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(ImageToVideoActivity.class.getName(), next.getComponent().getClassName());
        // Width 32 under -5 shows the result file, not the 64-wide source, was loaded for the next
        // room.
        assertEquals(32L, ViewEngine.getInstance().getImageBuffer(-5L).getWidth());
    }

    @Test
    public void thePageLearnsHowTheRoomWasOpened() {
        // The first item of the reply is a map describing how the room was opened.
        Map<?, ?> info = (Map<?, ?>) dart(openRoom(), "getLaunchInfo").get(0);
        assertEquals("launcher_tile", info.get("entry_source"));
        // Counts are compared through Number.longValue, so the check holds whether the codec gives
        // back an Integer or a Long.
        assertEquals(1L, ((Number) info.get("face_count")).longValue());
        assertEquals(-1L, ((Number) info.get("face_index")).longValue());
    }

    @Test
    public void aPhotoThePhotoEngineFindsNoFaceInPassesTheFaceCheck() {
        AiHairStyleActivity room = openRoom();
        // The engine stand-in finds no face; a photo with no face passes.
        assertEquals(Arrays.asList((Object) true), dart(room, "checkFace", (String) dart(room, "sourceImage").get(0)));
    }
}
