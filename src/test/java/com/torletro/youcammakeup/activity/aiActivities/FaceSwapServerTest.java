/*
 * Runs the face swap screen against a local AppServer. Each test resets both privacy consents and
 * the init future, starts a server under the app's files dir, and stops it afterwards. openRoom
 * launches the screen from a launcher tile on a 64×48 bitmap stored under -14, clicks through the
 * collection consent dialog and then the BIPA dialog, and waits for the Flutter page. The test
 * then does over HTTP what the page would do: it fetches the YCE API description named by the
 * host's env config, uploads the source photo, runs and polls a task, downloads the result, and
 * hands it to the host's save. It expects the editor to open and the result bytes to equal the
 * photo sent.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAIFaceSwap;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import w.utility.GDPRUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
// The privacy dialog's first-launch state is static (GDPRUtils): a sandbox of its own.
@Config(instrumentedPackages = "w.utility")
public class FaceSwapServerTest {
    /**
     * One client serves every HTTP request in the class.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Both consents start unanswered, so openRoom meets both dialogs, in order, every time.
        GDPRUtils.setGdprAgreed(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // The server keeps its data in a "server" folder under the Robolectric app's files dir.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
    }

    @After
    public void tearDown() {
        // Each test's server is stopped here, so the next setUp can start its own.
        server.stop();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(FaceSwapActivity room, String method, Object... args) {
        // Looks the page up by the face swap fragment's tag; its arguments name the cached engine
        // the message goes through.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("FACE_SWAP_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        // The channel is the event callback API's method with that API's codec; with no arguments,
        // a null message is sent.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIFaceSwapEventCallbackApi." + method, PigeonAIFaceSwap.AIFaceSwapEventCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // The host replies on the main looper, so idling it first puts the answer into replies.
        ShadowLooper.idleMainLooper();
        return (List<?>) replies.get(0);
    }

    private static JsonObject post(String url, String json) throws Exception {
        // Posts the JSON string with an application/json body.
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        // try-with-resources closes the response after its body is read. The body must be a JSON
        // object, or getAsJsonObject throws.
        try (okhttp3.Response response = HTTP.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The face swap room on a photo, as the launcher's tile starts it, past its privacy consents. */
    private static FaceSwapActivity openRoom() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage permissions are granted before launch, so the screen's photo access finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        // -14 is the image id the launch names, and the screen reads its photo from this buffer.
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startFaceSwap(from, AIHelper.EntrySource.launcher_tile, -14L, null);
        FaceSwapActivity room = Robolectric.buildActivity(FaceSwapActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // It waits for the app server's init behind its busy indicator, then asks for the privacy consents.
        Dialog gdpr = null;
        // Waits up to 100 × 100 ms for the latest dialog to carry the collection checkbox. A
        // dialog without that view, such as the busy indicator, keeps the loop going.
        for (int i = 0; i < 100 && ((gdpr = ShadowDialog.getLatestDialog()) == null || gdpr.findViewById(R.id.check_collection) == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Ticks the collection box and then agrees, in the order a user would.
        gdpr.findViewById(R.id.check_collection).performClick();
        gdpr.findViewById(R.id.agree_btn).performClick();
        // Half a second of looper time lets the BIPA dialog appear before it is fetched.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog bipa = ShadowDialog.getLatestDialog();
        bipa.findViewById(R.id.agree_check_box).performClick();
        bipa.findViewById(R.id.agree_btn).performClick();
        // The page is added only after both consents; the loop allows about five seconds.
        for (int i = 0; i < 100 && room.getSupportFragmentManager().findFragmentByTag("FACE_SWAP_FRAGMENT") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("FACE_SWAP_FRAGMENT") instanceof FlutterFragment);
        return room;
    }

    @Test
    public void theRoomOpensPastTheServersInitAndAnApplyComesBackWithThePhotoItSent() throws Exception {
        FaceSwapActivity room = openRoom();

        // What the page does to apply: its photo goes to the AI task server that the host names, and the
        // task's result comes back to the host's save.
        PigeonAIFaceSwap.InitConfig env = (PigeonAIFaceSwap.InitConfig) dart(room, "getEnvParam").get(0);
        // The source photo is read as bytes so the downloaded result can be compared with it at
        // the end.
        byte[] photo = Files.readAllBytes(new File((String) dart(room, "sourceImage").get(0)).toPath());
        JsonObject yce;
        // The API description's result object holds the file and task endpoint URLs used below.
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder().url(env.yceApiUrl).build()).execute()) {
            yce = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("result");
        }
        // Asks for an upload slot for one JPEG. The first result carries the file id and the URL
        // the bytes are PUT to.
        JsonObject upload = post(yce.getAsJsonObject("file").get("getReqUrl").getAsString(),
                "{\"files\":[{\"contentType\":\"image/jpeg\",\"fileName\":\"source.jpg\"}]}")
                .getAsJsonArray("results").get(0).getAsJsonObject();
        String fileId = upload.get("fileId").getAsString();
        // Only the upload matters here, so the response is closed unread.
        HTTP.newCall(new Request.Builder().url(upload.getAsJsonArray("request").get(0).getAsJsonObject().get("url").getAsString())
                .put(RequestBody.create(photo, MediaType.get("image/jpeg"))).build()).execute().close();
        // Runs the task on the uploaded file id and reads back its task id.
        String taskId = post(yce.getAsJsonObject("task").get("run").getAsString(), "{\"srcFileId\":\"" + fileId + "\"}")
                .getAsJsonObject("result").get("taskId").getAsString();
        // A single status call is made, so the assert needs the task to be done already.
        JsonObject status = post(yce.getAsJsonObject("task").get("status").getAsString(), "{\"taskId\":\"" + taskId + "\"}")
                .getAsJsonObject("result");
        assertEquals("success", status.get("status").getAsString());
        // The result goes to a cache file, and that file's path is what the host's save receives.
        File result = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face_swap_result.jpg");
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder()
                .url(status.getAsJsonArray("results").get(0).getAsJsonObject().get("url").getAsString()).build()).execute()) {
            Files.write(result.toPath(), response.body().bytes());
        }
        // The save gets the result path and an empty map.
        dart(room, "onSave", result.getPath(), new HashMap<String, Object>());

        // The result opens in the editor once it is decoded.
        Intent editor = null;
        // The editor starts only after decoding, so this polls for a started activity for up to
        // about five seconds.
        for (int i = 0; i < 100 && (editor = shadowOf(room).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // Equal bytes show that the server's task returned the uploaded photo unchanged.
        assertArrayEquals(photo, Files.readAllBytes(result.toPath()));
    }
}
