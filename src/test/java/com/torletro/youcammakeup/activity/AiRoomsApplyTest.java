package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.channel.BasicMessageChannel;
import app.channel.StandardMessageCodec;
import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pf.common.android.DeviceUtils;
import com.torletro.youcammakeup.flutter.PigeonLauncherAIPanel;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import w.utility.GDPRUtils;

/**
 * The AI rooms run as a user runs them with the servers' stand-in up: the home's AI tools tile, the photo picked,
 * the room's page (sent as its Dart side sends it) asks its host for the photo, has the AI task server work on it,
 * and applies the returned image, which goes on to the editor.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The privacy dialog's first-launch state is static (GDPRUtils): a sandbox of its own.
@Config(instrumentedPackages = "w.utility")
public class AiRoomsApplyTest extends EditorRoomTestBase {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private AppServer server;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        GDPRUtils.setGdprAgreed(false);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        // A device the AI rooms accept.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
    }

    @After
    public void stopServer() {
        RxJavaPlugins.setErrorHandler(null);
        closeScreens();
        server.stop();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
    }

    /** The rooms and editors a run opened close, and so does the editor the photo opened. */
    private void closeScreens() {
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        closeEditor();
        controller = null;
    }

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The home's AI tools page taps the tile (as its page sends it); the screen it starts. */
    static Intent tapTile(long tile) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<LauncherAIPanelActivity> home = Robolectric.buildActivity(LauncherAIPanelActivity.class).setup();
        Fragment page = home.get().getSupportFragmentManager().findFragmentByTag("LAUNCHER_AI_PANEL_FRAGMENT");
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.handleTileTap",
                PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.getCodec())
                .send(new ArrayList<>(Arrays.asList(tile, 0L)), reply -> {});
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        return next;
    }

    /** The tile's picker takes the photo, the editor hands it on to the tile's room, which shows its page. */
    @SuppressWarnings("unchecked")
    private FragmentActivity pickPhotoForRoom(long tile) throws Exception {
        Intent pickerStart = tapTile(tile);
        openEditor(Robolectric.buildActivity((Class<LibraryPickerActivity>) Class.forName(pickerStart.getComponent().getClassName()), pickerStart).get());
        Intent room = null;
        for (int i = 0; i < 20 && (room = shadowOf(editor).getNextStartedActivity()) == null; i++) {
            // The editor's guide is tapped through: the room opens after it.
            Fragment guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer);
            if (guide != null) {
                ((android.view.ViewGroup) ((android.view.ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            }
            run(1);
        }
        return openRoom(room);
    }

    /** The room opens; each privacy consent it asks for is agreed to, until its page shows. */
    private FragmentActivity openRoom(Intent start) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionRequest.getStoragePermissions().toArray(new String[0]));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup();
        opened.add(controller);
        FragmentActivity room = (FragmentActivity) controller.get();
        for (int i = 0; i < 150 && page(room) == null; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                for (int id : new int[] {R.id.check_collection, R.id.agree_check_box, R.id.agree_btn}) {
                    if (dialog.findViewById(id) != null) {
                        dialog.findViewById(id).performClick();
                    }
                }
            }
            Thread.sleep(100);
            // A user's time passes: the consent's agree dismisses its dialog after the box's 500 ms animation.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(room.getClass().getSimpleName() + " shows its page", page(room) != null);
        return room;
    }

    private static FlutterFragment page(FragmentActivity room) {
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlutterFragment) {
                return (FlutterFragment) fragment;
            }
        }
        return null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply's value. */
    private static Object dart(FragmentActivity room, String call, Object... args) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page(room).getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common." + call, StandardMessageCodec.INSTANCE)
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<?> reply = (List<?>) replies.get(0);
        assertEquals(call + " answers " + reply, 1, reply.size());
        return reply.get(0);
    }

    private static JsonObject post(String url, String json) throws Exception {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, MediaType.get("application/json"))).build();
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** What the room's page does to apply: the photo goes to the AI task server the app names; the task's result comes back as a file. */
    static File aiTask(String photoPath) throws Exception {
        JsonObject yce;
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder().url(YMKNetworkAPI.getUrlConfig().getYceApiUrl()).build()).execute()) {
            yce = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("result");
        }
        JsonObject upload = post(yce.getAsJsonObject("file").get("getReqUrl").getAsString(),
                "{\"files\":[{\"contentType\":\"image/jpeg\",\"fileName\":\"source.jpg\"}]}").getAsJsonArray("results").get(0).getAsJsonObject();
        HTTP.newCall(new Request.Builder().url(upload.getAsJsonArray("request").get(0).getAsJsonObject().get("url").getAsString())
                .put(RequestBody.create(Files.readAllBytes(new File(photoPath).toPath()), MediaType.get("image/jpeg"))).build()).execute().close();
        String taskId = post(yce.getAsJsonObject("task").get("run").getAsString(), "{\"srcFileId\":\"" + upload.get("fileId").getAsString() + "\"}")
                .getAsJsonObject("result").get("taskId").getAsString();
        JsonObject status = post(yce.getAsJsonObject("task").get("status").getAsString(), "{\"taskId\":\"" + taskId + "\"}").getAsJsonObject("result");
        assertEquals("success", status.get("status").getAsString());
        File result = File.createTempFile("ai_result", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder()
                .url(status.getAsJsonArray("results").get(0).getAsJsonObject().get("url").getAsString()).build()).execute()) {
            Files.write(result.toPath(), response.body().bytes());
        }
        return result;
    }

    /** The screen the room starts next. */
    private static Intent next(Activity room) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && (next = shadowOf(room).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return next;
    }

    /** The screen drawn to a PNG under the temp folder, to be looked at. */
    private static void draw(Activity screen, String name) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), name + ".png"))) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The editor that the room's result opens, set up and drawn. */
    private void openResult(Intent result, String name) throws Exception {
        assertEquals(EditViewActivity.class.getName(), result.getComponent().getClassName());
        ActivityController<EditViewActivity> shown = Robolectric.buildActivity(EditViewActivity.class, result).setup();
        opened.add(shown);
        run(1);
        // The editor's guide, on its first showing, is tapped through to its end.
        Fragment guide;
        for (int i = 0; i < 20 && (guide = shown.get().getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null; i++, run(1)) {
            ((android.view.ViewGroup) ((android.view.ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
        }
        run(3);
        draw(shown.get(), name);
    }

    /** The hairstyle, wardrobe and expansion rooms: their page's photo goes through the AI task and its result to the editor. */
    @Test
    public void theHairstyleWardrobeAndExpansionTilesPhotosComeBackFromTheServerIntoTheEditor() throws Exception {
        Map<String, Object> none = new HashMap<>();
        // Tile, host API, the apply's call and its arguments after the image, the result's type.
        Object[][] rooms = {
                {1L, "AIHairstyleHostApi", "onApply", new Object[] {false, none, false}, "TYPE_AI_HAIRSTYLE"},
                {21L, "AiClothingApi", "onSave", new Object[] {none}, "TYPE_AI_CLOTHING"},
                {17L, "AIExpansionEventCallbackApi", "save", new Object[] {none}, "TYPE_AI_EXPANSION"}};
        for (Object[] each : rooms) {
            FragmentActivity room = pickPhotoForRoom((Long) each[0]);
            String source = (String) dart(room, each[1] + ".sourceImage");
            Bitmap sent = BitmapFactory.decodeFile(source);
            assertEquals(photo().getWidth(), sent.getWidth());

            File result = aiTask(source);
            List<Object> apply = new ArrayList<>(Arrays.asList((Object[]) each[3]));
            apply.add(0, result.getPath());
            dart(room, each[1] + "." + each[2], apply.toArray());
            Intent back = next(room);
            Pair<?, ?> shown = (Pair<?, ?>) back.getSerializableExtra("RESULT_IMAGE_PATH");
            assertEquals(each[4], shown.getFirst());
            assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(new File((String) shown.getSecond()).toPath()));
            assertTrue(room.isFinishing());
            openResult(back, "h37-" + each[4]);
            closeScreens();
        }
    }

    /** The enhance and lighting rooms: their host tones the page's photo, and the toned photo is applied. */
    @Test
    public void theEnhanceAndLightingTilesPhotosAreTonedOnTheHostAndApplied() throws Exception {
        Map<String, Object> intensity = new HashMap<>();
        intensity.put("intensity", "60");
        for (long tile : new long[] {8L, 15L}) {
            FragmentActivity room = pickPhotoForRoom(tile);
            String source = (String) dart(room, "AIEnhanceEventCallbackApi.sourceImage");
            String toned = (String) dart(room, "AIEnhanceEventCallbackApi.autoToneImage", source);
            Bitmap before = BitmapFactory.decodeFile(source);
            Bitmap after = BitmapFactory.decodeFile(toned);
            assertEquals(before.getWidth(), after.getWidth());
            assertNotEquals(before.getPixel(before.getWidth() / 2, before.getHeight() / 2), after.getPixel(after.getWidth() / 2, after.getHeight() / 2));

            dart(room, "AIEnhanceEventCallbackApi.save", toned, intensity);
            Intent back = next(room);
            openResult(back, "h37-tone-" + tile);
            closeScreens();
        }
    }

    /** Stands for the phone's photo gallery that the text-to-image room's picker reads: one photo, the test's. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The text-to-image and group photo rooms: the photo their page asks the phone's picker for goes through the AI task to the editor. */
    @Test
    public void theTextToImageAndGroupPhotoTilesTakeAPickedPhotoThroughTheServerToTheEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // What the editor throws on its screen's thread (a crash on a phone) is kept.
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(error -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                crashes.add(error);
            }
        });
        for (long tile : new long[] {25L, 29L}) {
            FragmentActivity room = openRoom(tapTile(tile));
            List<Object> picked = new ArrayList<>();
            new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page(room).getArguments().getString("cached_engine_id")).getDartExecutor(),
                    "dev.flutter.pigeon.pf_flutter_common.TextToImageCallbackApi.openPhotoPicker", StandardMessageCodec.INSTANCE)
                    .send(null, picked::add);
            Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, picker.getAction());
            shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
            ShadowLooper.idleMainLooper();
            String source = (String) ((List<?>) picked.get(0)).get(0);
            assertEquals(photo.getPath(), source);

            File result = aiTask(source);
            dart(room, "TextToImageCallbackApi.onSave", result.getPath(), new HashMap<String, Object>());
            Intent shown = next(room);
            // The finished room goes away as the editor comes up.
            opened.remove(opened.size() - 1).pause().stop().destroy();
            openResult(shown, "h37-t2i-" + tile);
            closeScreens();
            assertTrue("the editor runs without a crash: " + crashes, crashes.isEmpty());
        }
    }
}
