/*
 * Plays a recording in the video page and saves it to the media store, once to a gallery that
 * accepts the bytes and once to one whose writes fail. Each test points Environment's data
 * directory at the app's own folder, marks external storage as mounted, and writes a small
 * recording into the cache directory. It then passes a VideoSaveInfo whose filter-name field holds
 * the recording's path. tearDown puts back the data directory and resets the static Facebook SDK
 * flag and FileProvider cache, which would otherwise carry into the next test.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.facebook.FacebookSdk;
import com.torletro.youcammakeup.masteraccess.Exporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native graphics mode lets views measure real text and lets CameraShotTest.draw render actual
 * pixels; the size checks on the hint's text rely on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayActivityTest {
    /**
     * The real data directory, saved by each test before it overrides the field and put back in
     * tearDown.
     */
    private File dataDirectory;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        // Marks the Facebook SDK as not initialized, so each test starts with the flag at false.
        ReflectionHelpers.<AtomicBoolean>getStaticField(FacebookSdk.class, "sdkInitialized").set(false);
        // The file provider keeps the roots it read (this test's folders) for the next test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void theRecordingPlaysPausesAndIsSavedToTheGalleryBeforeTheCameraReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The data partition that SpaceLimit measures (Robolectric's /data does not exist here).
        dataDirectory = Environment.getDataDirectory();
        // The parent of the app's files directory stands in as the data partition, because it
        // exists on disk.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", app.getFilesDir().getParentFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File recording = new File(app.getCacheDir(), "recording.mp4");
        // The content is arbitrary. The gallery must receive exactly these bytes, checked byte for
        // byte after the save.
        byte[] video = "recorded frames".getBytes();
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(video);
        }
        // The save info as VideoRecordingCtrl.launchVideoPlayer builds it.
        Exporter.VideoSaveInfo info = new Exporter.VideoSaveInfo.Builder().setFilterName(recording.getPath())
                .setHeight(1280).setWidth(720).setDuration(3000).build();
        // The save info travels in the intent under INTENT_VIDEO_SAVE_INFO.
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("INTENT_VIDEO_SAVE_INFO", info)).setup();
        VideoPlayActivity page = controller.get();
        CameraShotTest.draw(page.getWindow().getDecorView(), "video-page");

        ShadowVideoView player = shadowOf(page.videoView);
        // The page plays the recording's plain path string taken from the filter-name field.
        assertEquals(recording.getPath(), player.getVideoURIString());
        // Calls the prepared callback by hand; the page then starts playback, so the state becomes
        // START.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // A tap on the control view pauses playback and shows the play button.
        page.findViewById(R.id.videoControlView).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, page.playButton.getVisibility());

        // The media store's first entry; Robolectric's own file for it can't be closed on this JDK.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // A write to the first video entry in the media store is captured in memory instead of a
        // file, so its bytes can be compared below.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        // The copy has finished when performClick returns, since the bytes are checked before any
        // looper idle.
        page.saveButton.performClick();
        assertArrayEquals(video, gallery.toByteArray());
        // The saved hint: its text on its box, and none of the page's own views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View hint = page.savedHintView;
        TextView text = hint.findViewById(R.id.savedHintTextView);
        assertTrue(hint.isShown() && text.getHeight() > 0 && text.getWidth() > 0);
        assertEquals(app.getString(R.string.video_navigator_tip), text.getText().toString());
        assertEquals(0, hint.findViewById(R.id.videoSaveButton).getHeight());
        CameraShotTest.draw(hint.getRootView(), "video-saved-hint");
        // The saved entry's relative path is Pictures followed by the app's name.
        try (Cursor entry = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(entry.moveToFirst());
            assertEquals(Environment.DIRECTORY_PICTURES + "/" + app.getString(R.string.app_name), entry.getString(0));
        }
        // After a successful copy the recording in the cache is gone, so the save moves the file
        // rather than copying it.
        assertFalse(recording.exists());

        // The saved hint shows for a second, then the page returns to the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aGalleryThatRefusesTheCopyGetsTheSaveErrorAndNoSavedHint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        dataDirectory = Environment.getDataDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", app.getFilesDir().getParentFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File recording = new File(app.getCacheDir(), "recording.mp4");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("recorded frames".getBytes());
        }
        Exporter.VideoSaveInfo info = new Exporter.VideoSaveInfo.Builder().setFilterName(recording.getPath())
                .setHeight(1280).setWidth(720).setDuration(3000).build();
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("INTENT_VIDEO_SAVE_INFO", info)).setup();
        VideoPlayActivity page = controller.get();

        // The gallery's entry can't be written, as on a full storage.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                });
        page.saveButton.performClick();
        // Two seconds is longer than the hint's one-second delay, so a missing return to the
        // camera is not just a matter of timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The error toast uses a custom view, so its text is read from its toastText view.
        assertEquals(app.getString(R.string.CAF_Message_Info_Save_Error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        assertFalse(page.savedHintView.isShown());
        assertNull(shadowOf(page).getNextStartedActivity());
        // On a failed copy the recording stays in the cache, unlike the successful save, which
        // removes it.
        assertTrue(recording.exists());
        controller.pause().stop().destroy();
    }
}
