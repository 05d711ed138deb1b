/*
 * Robolectric tests of the photo pickers that feed the AI rooms, run against a media store holding
 * one 64 x 64 JPEG with id 42. Each picker is opened from the intent that a bare activity, a
 * deeplink helper or the AI tools tile starts, and a photo is picked either by tapping through
 * album, cell and zoom button or by calling launchEditView directly. The assertions read what the
 * picker starts or returns: the room or editor class, the entry source, the image id (whose
 * ViewEngine buffer must be 64 wide), the deeplink, or a result code and id. Tests that reach the
 * network first call startServer, which also makes io-scheduled Rx work run inline, and tearDown
 * undoes the server, session, token future and Rx hooks so that later tests start fresh.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.activity.aiActivities.AiBaseActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiEnhanceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiTransferActivity;
import com.torletro.youcammakeup.flutter.PigeonAIAvatar;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.pages.librarypicker.photopage.PhotoGridTest;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.PhotoZoomFragmentTest;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import w.utility.GDPRUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AiRoomPickersTest {
    /**
     * Null unless startServer ran in this test, which is why tearDown checks it before stopping.
     */
    private AppServer server;

    /** The media store of EditViewActivityTest; the album list's query (no selection) finds no album. */
    public static class PickerStore extends EditViewActivityTest.PhotoStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only a query with no selection arguments gets an empty, column-less cursor, so the
            // album list shows nothing; any query with arguments is answered by PhotoStore as
            // before.
            return selectionArgs == null ? new MatrixCursor(new String[0]) : super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /** The device's media store holds one 64 x 64 photo (id 42), which the app may read. */
    @Before
    public void storePhoto() throws Exception {
        // Mounted storage plus granted storage permissions let the picker read the media store at
        // all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        // The photo is written to the app's files folder as a 64 x 64 ARGB bitmap at JPEG quality
        // 90; that width of 64 is what the room tests later read back through ViewEngine.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // PhotoStore reads this static path, so it must be set before the provider is registered
        // under the "media" authority.
        EditViewActivityTest.PhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(PickerStore.class, "media");
    }

    /** The intent that a screen of the app starts next, after the given launch on it. */
    private static Intent launchedBy(java.util.function.Consumer<Activity> launch) {
        // A plain, set-up Activity stands in for the calling screen; getNextStartedActivity gives
        // null if the launch started nothing.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The picker of that intent, in which the album, its photo's cell, the photo's zoom page and its button are tapped. */
    private static AiTransferPickerActivity tapPhotoIn(Intent pick) {
        // The zoom page's store reads its own static path, so it is pointed at the same file
        // before OneAlbumStore replaces the "media" provider with one album.
        PhotoZoomFragmentTest.path = EditViewActivityTest.PhotoStore.path;
        Robolectric.setupContentProvider(PhotoZoomFragmentTest.OneAlbumStore.class, "media");
        AiTransferPickerActivity picker = Robolectric.buildActivity(AiTransferPickerActivity.class, pick).setup().get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // The album list fills asynchronously: up to 20 rounds of a 500 ms poll plus idle,
        // stopping as soon as the adapter has an item.
        for (int i = 0; i < 20 && library.mAlbumView.adapter.getItemCount() == 0; i++) { main.poll(500); main.idle(); }
        // Album 0 is opened and the holder that openAlbum returns is clicked, which leads to the
        // zoom page.
        PhotoGridTest.openAlbum(library, 0, main).itemView.performClick();
        // Same wait, this time until the zoom page's adapter exists, because the button below
        // lives in that page's view.
        for (int i = 0; i < 20 && library.mPhotoZoomFragment.adapter == null; i++) { main.poll(500); main.idle(); }
        library.mPhotoZoomFragment.getView().findViewById(R.id.photoMakeupBtn).performClick();
        // Idling runs the work the button posted, so the started activity or the result is
        // recorded before the caller reads it.
        main.idle();
        return picker;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // The shared StatusManager outlives a test, so its session is reset to -1 here.
        StatusManager.getSharedInstance().setActiveSession(-1L);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // Removes the io-scheduler override, and any other RxJava hook a test set.
        RxJavaPlugins.reset();
    }

    /** The servers' stand-in runs; the app's background work runs at once. */
    private void startServer() throws Exception {
        // AppServer keeps its data under files/server and points the app's URLs at itself.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        // Trampoline runs io-scheduled work on the calling thread at once, so network steps finish
        // inside the looper idles.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Test
    public void thePhotoTappedInTheTransferPickerOpensTheRoomOnIt() throws Exception {
        startServer();
        // The AI Tools panel's transfer tile opens the picker.
        AiTransferPickerActivity picker = tapPhotoIn(AiRoomsApplyTest.tapTile(12));
        // The picker starts the room itself and finishes: it hands the photo on, not back.
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(AiTransferActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AIHelper.EntrySource.launcher_tile, open.getSerializableExtra("ENTRY_SOURCE"));
        // The room receives an image id rather than a path; the buffer behind it being 64 wide
        // shows it is the stored photo.
        assertEquals(64L, ViewEngine.getInstance().getImageBuffer(open.getLongExtra("SOURCE_IMAGE_ID", 0L)).getWidth());
        assertTrue(picker.isFinishing());
        // The room looks for the photo's faces, then shows its page.
        AiTransferActivity room = Robolectric.buildActivity(AiTransferActivity.class, open).setup().get();
        // The room checks the photo's faces before showing its page, so the test waits up to 100
        // rounds of 50 ms plus an idle.
        for (int i = 0; i < 100 && room.getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT") instanceof FlutterFragment);
    }

    @Test
    public void theEnhancePickerOpensTheEnhanceRoomOnThePickedPhoto() {
        Intent open = launchedBy(a -> com.torletro.youcammakeup.utility.ActionUrlHelper.openAiEnhance(a));
        AiEnhancePickerActivity picker = Robolectric.buildActivity(AiEnhancePickerActivity.class, open).setup().get();
        // Id 42 is the store's only photo; calling launchEditView skips the grid taps this test
        // does not exercise.
        picker.launchEditView(42L);
        Intent room = shadowOf(picker).getNextStartedActivity();
        assertEquals(AiEnhanceActivity.class.getName(), room.getComponent().getClassName());
        // Because the picker was opened through the deeplink helper, the room's entry source is
        // deeplink, not launcher_tile.
        assertEquals(AIHelper.EntrySource.deeplink, room.getSerializableExtra("ENTRY_SOURCE"));
        assertEquals(64L, ViewEngine.getInstance().getImageBuffer(room.getLongExtra("SOURCE_IMAGE_ID", 0L)).getWidth());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theWardrobePickerOpensTheEditorWithTheWardrobeTemplate() {
        // The deeplink string given here must arrive unchanged on the editor intent, as checked
        // below.
        Intent open = launchedBy(a -> IntentLauncher.startWardrobePickerWithDeeplink(a, "ymk://action/pickphoto/wardrobe?type=wardrobe"));
        AiWardrobePickerActivity picker = Robolectric.buildActivity(AiWardrobePickerActivity.class, open).setup().get();
        picker.launchEditView(42L);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // The wardrobe picker opens the editor, not a room, and carries a download template whose
        // mode picks the wardrobe.
        DownloadUseUtils.UseTemplate template = (DownloadUseUtils.UseTemplate) editor.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        assertEquals(MakeupMode.AI_WARDROBE, template.makeupMode);
        assertEquals("ymk://action/pickphoto/wardrobe?type=wardrobe", editor.getStringExtra("deeplink"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theBackgroundPickerReturnsThePhotoToThePanelUnderItsOwnCode() {
        // The background panel opens the picker for result 543.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BackgroundPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State());
        // A fresh State is the only extra; the result code checked below comes from the picker
        // class itself, not from this intent.
        BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class, open).setup().get();
        // The photo's zoom page (a tap on the grid) and its button give the photo back under the panel's code.
        LibraryViewFragment page = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // The zoom page for photo 42 is opened directly, as a tap on its grid cell would open it.
        page.showPhotoZoomView(1L, 42L, false);
        ShadowLooper.idleMainLooper();
        page.mPhotoZoomFragment.getView().findViewById(R.id.photoMakeupBtn).performClick();
        // The result, not a started activity, carries the photo: code 543 and the id under
        // CUSTOM_IMAGE_ID.
        assertEquals(543, shadowOf(picker).getResultCode());
        assertEquals(42L, shadowOf(picker).getResultIntent().getLongExtra("CUSTOM_IMAGE_ID", -1L));
        assertTrue(picker.isFinishing());
    }
    /**
     * The avatar and headshot tiles' pages (past the consents) ask for a photo in the app's picker: a Back there gives
     * the page none; the portrait tapped there comes to the page as a file, its face check finds the face, and the AI
     * task runs on it through the servers' stand-in.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAvatarAndHeadshotPagesGetThePortraitTappedInThePickerAndNoneOnBack() throws Exception {
        // The store's file becomes a portrait at quality 95 so that face detection later finds a
        // face in it.
        try (FileOutputStream out = new FileOutputStream(EditViewActivityTest.PhotoStore.path)) {
            PortraitEditorTest.drawPortrait().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Image 42 is released in ViewEngine so the 64 x 64 buffer from the earlier file is not
        // used for the portrait.
        ViewEngine.getInstance().releaseImage(42L);
        startServer();
        // Both consents are agreed in advance and undone in the finally block, so other tests see
        // them unset.
        GDPRUtils.setGdprAgreed(true);
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        try {
            // Tiles 0 and 9 each run the same sequence: open the room, Back out of a pick, then
            // pick the portrait.
            for (long tile : new long[] {0L, 9L}) {
                Intent open = AiRoomsApplyTest.tapTile(tile);
                AiBaseActivity room = (AiBaseActivity) Robolectric.buildActivity(
                        Class.forName(open.getComponent().getClassName()).asSubclass(AiBaseActivity.class), open).setup().get();
                Fragment page = null;
                // Up to 100 rounds: any consent dialog showing gets whichever of its three views
                // exist clicked, then 500 ms of looper time passes.
                for (int i = 0; i < 100 && (page = room.getSupportFragmentManager().findFragmentByTag("MAGIC_AVATAR_FRAGMENT")) == null; i++) {
                    // The privacy consents, where they ask: ticked, then agreed.
                    Dialog consent = ShadowDialog.getLatestDialog();
                    if (consent != null && consent.isShowing()) {
                        for (int id : new int[] {R.id.check_collection, R.id.agree_check_box, R.id.agree_btn}) {
                            if (consent.findViewById(id) != null) {
                                consent.findViewById(id).performClick();
                            }
                        }
                    }
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                }
                // A finishing room would mean it turned the device or the consents away.
                assertFalse(room.isFinishing());
                // The page's cached engine id leads to the messenger that Dart calls on, so
                // messages sent here reach the room as the page's would.
                BinaryMessenger dart = FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor();
                List<Object> replies = new ArrayList<>();
                BasicMessageChannel<Object> openPicker = new BasicMessageChannel<>(dart,
                        "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.openPhotoPicker", PigeonAIAvatar.AIAvatarHostApi.getCodec());

                // Back (from the album the picker reopens on, then from the album list) leaves it, and the page gets no photo.
                openPicker.send(null, replies::add);
                // The room starts the app's own transfer picker for a result, which is delivered
                // by hand further down.
                Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
                assertEquals(AiTransferPickerActivity.class.getName(), pick.getComponent().getClassName());
                AiTransferPickerActivity picker = Robolectric.buildActivity(AiTransferPickerActivity.class, pick).setup().get();
                LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
                // At most three Back taps: the first leaves the album the picker reopens on, the
                // next leaves the album list and finishes it.
                for (int i = 0; i < 3 && !picker.isFinishing(); i++) {
                    library.mTopBarFragment.requireView().findViewById(R.id.topToolBarBackBtnContainer).performClick();
                    ShadowLooper.idleMainLooper();
                }
                assertTrue(picker.isFinishing());
                // The picker's code and intent, whatever they are, go back to the room as its
                // activity result.
                shadowOf(room).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                ShadowLooper.idleMainLooper();
                // An empty string is how the page's first reply says that no photo was picked.
                assertEquals(Arrays.asList(""), replies.get(0));

                // The portrait tapped in the picker comes to the page as a file.
                openPicker.send(null, replies::add);
                // The second request starts a fresh picker, through which tapPhotoIn picks the
                // portrait.
                pick = shadowOf(room).getNextStartedActivityForResult().intent;
                picker = tapPhotoIn(pick);
                assertTrue(picker.isFinishing());
                shadowOf(room).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                ShadowLooper.idleMainLooper();
                // Replies accumulate across the three calls, so index 1 is the second pick's reply
                // and its value is the file path.
                String path = (String) ((List<?>) replies.get(1)).get(0);
                // The file the page gets decodes to 240 pixels wide, whatever the stored photo's
                // size.
                assertEquals(240, BitmapFactory.decodeFile(path).getWidth());

                // The detection request names the picked file; the reply at index 2 must echo that
                // path, carry no error and list one face.
                PigeonAIAvatar.DetectionResult asked = new PigeonAIAvatar.DetectionResult.Builder().setSourceId("1").build();
                asked.setPhotoPath(path);
                new BasicMessageChannel<>(dart, "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onFaceDetection",
                        PigeonAIAvatar.AIAvatarHostApi.getCodec()).send(new ArrayList<>(Arrays.asList(asked)), replies::add);
                ShadowLooper.idleMainLooper();
                PigeonAIAvatar.DetectionResult found = (PigeonAIAvatar.DetectionResult) ((List<?>) replies.get(2)).get(0);
                assertNull(found.getErrorMessage());
                assertEquals(path, found.getPhotoPath());
                assertEquals(1, found.faces.size());
                // The page's AI task on the photo (its file uploaded, the task run, its result fetched).
                assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(AiRoomsApplyTest.aiTask(path).toPath()));
            }
        } finally {
            // Runs even when an assertion fails, so the agreed consents never leak into later
            // tests.
            GDPRUtils.setGdprAgreed(false);
            BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        }
    }
}
