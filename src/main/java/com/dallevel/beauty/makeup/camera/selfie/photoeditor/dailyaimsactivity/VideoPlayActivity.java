/*
 * Plays back a just-recorded video whose save info and layout margins arrive as intent extras, and
 * offers retake, save-and-share, and save-and-edit actions. VideoView callbacks and user taps
 * drive a small Status state machine that decides whether the play overlay is visible and whether
 * a main-thread handler keeps polling the position into the seek bar and time label. Save and edit
 * both go through one SaveTask, which moves the temp file to the output path, registers it through
 * Exporter or the media scanner, and then calls back with path and uri; later calls reuse that
 * cached result. Back, retake and playback errors launch the camera and finish.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torletro.beautycircle.model.BCMTriggerParam;
import app.ui.DialogUtils;
import com.torletro.you.UModuleEventManager;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.FileValidator;
import com.torletro.youcammakeup.unit.ActivityUnit;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.MarketNavigator;
import com.torletro.youcammakeup.utility.AppVersionHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.camera.ShareDialog2;
import com.torletro.youcammakeup.widgetpool.dialogs.DialogFactory;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraUtility;

import java.io.File;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;
import com.torletro.youcammakeup.activity.CameraActivity;

/**
 * Registers itself as the ad listener passed to AdController.init in loadAd.
 */
public class VideoPlayActivity extends BaseFragmentActivity implements AdConfig.AdListener2 {
    private VideoView videoView;
    private View playButton;
    /**
     * Applied to the player only in updateVolume, which does nothing to the player until
     * onPrepared has stored mediaPlayer.
     */
    private boolean volumeOn = true;
    private View volumeSwitcher;
    private ShareDialog2 shareDialog;
    private View saveButton;
    private View editButton;
    private View watermarkButton;
    private AdController adController;
    /**
     * Set to true when the remove-watermark button opens the store URL, and reset to false on
     * every onResume.
     */
    private boolean watermarkClicked;

    /**
     * Inflated once in initViews and shown inside a busy-indicator unit after a save; onPrepared
     * checks isShown so playback does not start behind it.
     */
    private View savedDialogView;

    @Override
    protected void onCreate(Bundle b) {
        // The bundle b is not passed to the superclass, so no saved state is handed to the
        // framework's own restore in onCreate.
        super.onCreate(null);
        setContentView(R.layout.activity_video_play);
        StatusManager.getInstance().setActiveViewName("videoPlayView");
        CameraUtility.setupActivity(this);

        playButton = findViewById(R.id.videoPlayButton);
        // playButton must be found before this call because setStatus changes its visibility;
        // BEGINNING hides it.
        setStatus(Status.BEGINNING);

        loadAd();
        initViews();
        // Removed again in onDestroy so the manager does not keep calling a destroyed activity.
        UModuleEventManager.getInstance().addListener(eventListener);
        // With no save info this returns to the camera and finishes, but there is no return, so
        // the layout code below still runs.
        if (getSaveInfo() == null) {
            goBackToCamera();
        }

        final RelativeLayout videoPlayContainer = (RelativeLayout)findViewById(R.id.videoPlayContainer);
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) videoPlayContainer.getLayoutParams();
        // Margins come from intent extras and default to 0 when absent.
        containerLayoutParams.topMargin = getTopMargin();
        containerLayoutParams.bottomMargin = getBottomMargin();
        videoPlayContainer.setLayoutParams(containerLayoutParams);
    }

    public void loadAd() {
        // When ads are disabled adController stays null, which is why onDestroy checks it before
        // use.
        if (!AdController.isAdEnabled()) {
            return;
        }
        adController = new AdController();
        adController.init(this, this, AdConfig.getDefault(), true);
        adController.setAnimationType(AdController.AnimationType.SCALE);
     }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "Resume");
        Globals.getInstance().setPausedView((String) null);
        watermarkClicked = false;
        // Same visibility rule as in initViews: hidden when the store is unavailable or the
        // current store provider reports China.
        watermarkButton.setVisibility(!IAPInfo.getInstance().isStoreAvailable() || StoreProvider.CURRENT.isChina() ? View.GONE : View.VISIBLE);
        StatusManager.getInstance().setActiveViewName("videoPlayView");
        // onPause has just called pausePlayback, which set status to PAUSING, so previousStatus
        // holds the state from before that pause; playback resumes only if the video was PLAYING
        // when the activity was paused.
        if (!shareDialog.isShowing() && previousStatus == Status.PLAYING) {
            startPlayback();
        }

        if (shareDialog.isShowing()) {
            shareDialog.refresh();
        }
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "Pause");
        if (shareDialog.isShowing()) {
            ShareDialog2.resetState();
        }
        Globals.getInstance().setPausedView("videoPlayView");
        pausePlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // adController is null when ads were disabled in loadAd.
        if (adController != null) {
            adController.destroy();
            adController.detach(this);
        }
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        UModuleEventManager.getInstance().removeListener(eventListener);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "RestoreInstanceState");
        // Starts the camera on restore; this activity itself is not finished here.
        launchCamera();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up and consumed by returning true, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           goBackToCamera();
           return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private Exporter.VideoSaveInfo getSaveInfo() {
        // Returns null when the extra is missing, which onCreate treats as a reason to go back to
        // the camera.
        return getIntent().getParcelableExtra(INTENT_VIDEO_SAVE_INFO);
    }

    private int getTopMargin() {
        return getIntent().getIntExtra(INTENT_TOP_MARGIN, 0);
    }

    private int getBottomMargin() {
        return getIntent().getIntExtra(INTENT_BOTTOM_MARGIN, 0);
    }

    private void initViews() {
        final Exporter.VideoSaveInfo info = getSaveInfo();

        savedDialogView = View.inflate(this, R.layout.image_saved_dialog, null);
        TextView textView = (TextView) savedDialogView.findViewById(R.id.savedHintTextView);
        textView.setText(R.string.video_navigator_tip);

        // Left empty when there is no save info, so setVideoPath, SaveTask.save and the delete in
        // finish all skip work for an empty path.
        videoPath = "";
        if (info != null) {
            videoPath = info.path;
        }

        findViewById(R.id.videoRetakeButton).setOnClickListener(this::onRetakeClicked);

        editButton = findViewById(R.id.videoEditButton);
        // The lambda captures info once, so every edit click saves with the save info read here.
        editButton.setOnClickListener(v -> onEditClicked(info, v));

        if (!AppVersionHelper.isEditSupported()) {
            editButton.setVisibility(View.GONE);
        }

        saveButton = findViewById(R.id.videoSaveButton);
        saveButton.setOnClickListener(v -> onSaveClicked(info, v));

        videoView = (VideoView) findViewById(R.id.videoPlayView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                Log.d(TAG, "onPrepared");
                // Stored so updateVolume can reach the player; before this, updateVolume only
                // shows the switcher as inactive.
                mediaPlayer = mp;
                updateVolume();
                long duration = videoView.getDuration();
                // getDuration can return a negative value when the duration is unknown; clamping
                // to 0 keeps the seek bar maximum non-negative.
                if (duration < 0) {
                    duration = 0;
                }
                setupSeekRange(duration);
                seekBar.setEnabled(true);
                // onPrepared fires again after onSaved reloads the saved file, and this check
                // keeps playback from starting behind the share dialog or the saved hint.
                if (!shareDialog.isShowing() && !savedDialogView.isShown()) {
                    startPlayback();
                }
            }

            private void setupSeekRange(long duration) {
                updateTimeText(0);
                // Integer division truncates to whole seconds before formatting, so 12,345 ms is
                // shown as the total for 12,000 ms.
                totalTimeText.setText(CameraUtility.formatTime(duration / 1000 * 1000));
                seekBar.setProgress(0);
                seekBar.setMax((int) duration);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "OnCompletionListener");
                // ENDING makes the next startPlayback seek to 0, and updateSeeker(0) always resets
                // the bar because position 0 bypasses its forward-only check.
                setStatus(Status.ENDING);
                cancelSeekerUpdate();
                updateSeeker(0L);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView does not go on to call
                // the completion listener.
                saveButton.setEnabled(false);
                showErrorDialog();
                return true;
            }

            private void showErrorDialog() {
                // show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                builder.setDefaultStyle().setMessage(R.string.video_cannot_play_error)
                        .setPositiveButton(R.string.dialog_Ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        goBackToCamera();
                                    }
                                })
                        .show();
            }
        });

        findViewById(R.id.videoControlView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current status decides the action; SEEKING has no case in
                // handlePlayButtonClick, so a tap while seeking does nothing.
                handlePlayButtonClick(status);
            }
        });

        playTimeText = (TextView) findViewById(R.id.playTimeText);
        totalTimeText = (TextView) findViewById(R.id.totalTimeText);
        seekBar = (SeekBar) findViewById(R.id.videoSeeker);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from updateSeeker also land here, and they are
                // ignored so they do not seek the player.
                if (!fromUser) {
                    return;
                }
                videoView.seekTo(progress);
                updateTimeText(progress);
                // Replaces any pending poll with one due in 500 ms.
                postSeekerUpdate(500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                beginSeeking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb always resumes playback, even if the video was paused before
                // the drag.
                startPlayback();
            }
        });
        // The bar stays empty and disabled until onPrepared knows the duration.
        seekBar.setMax(0);
        seekBar.setEnabled(false);

        volumeSwitcher = findViewById(R.id.volumeSwitcher);
        volumeSwitcher.setActivated(true);
        volumeSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeOn = !volumeOn;
                updateVolume();
            }
        });

        shareDialog = new ShareDialog2(this);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShareDialog2.resetState();
                // Playback resumes on dismiss unless the dialog reports that a share is in
                // progress.
                if (!shareDialog.isSharing()) {
                    startPlayback();
                }
            }
        });

        watermarkButton = findViewById(R.id.removeWatermarkBtn);
        watermarkButton.setVisibility(!IAPInfo.getInstance().isStoreAvailable() || StoreProvider.CURRENT.isChina() ? View.GONE : View.VISIBLE);
        watermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watermarkClicked = true;
                String url = IAPWebStoreHelper.getStoreUrl("remove_video_watermark");
                CameraLauncher.openUrl(VideoPlayActivity.this, url);
            }
        });

        if (!TextUtils.isEmpty(videoPath)) {
            setVideoPath(videoPath);
        }
    }

    private void onRetakeClicked(final View v) {
        // Sends a cancel event for video recording before returning to the camera.
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CANCEL, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();
        goBackToCamera();
    }

    private void onEditClicked(final Exporter.VideoSaveInfo info, final View v) {
        // Saves first, or reuses the cached result, and only then hands the saved path and uri to
        // openInEditor.
        saveTask.save(videoPath, info, this::openInEditor);
    }

    private void openInEditor(final String path, final Uri uri) {
        // The callback can run up to a second after the save, so nothing is done unless the
        // activity still passes the alive check.
        if (ActivityUtils.aliveChecker(this).pass()) {
            // If the named package is installed, the saved uri is sent to it as ACTION_SEND with
            // type video/mp4, and the market page opens if no activity accepts the intent;
            // otherwise a "video_preview" dialog fragment is shown.
            if (PackageUtils.isInstalled(AppContext.getContext(), "xxxxxxxxxxxxxx")) {
                Log.d(TAG, "result page edit button onClick: YCV has installed and is in AutoSaveMode");
                Intent intent = new Intent();
                intent.setPackage("xxxxxxxxxxxxxx");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("video/mp4");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    MarketNavigator.openMarket(this, "xxxxxxxxxxxxxx", "ymk", "");
                }
            } else {
                DialogFactory.Companion.newInstance("video_preview")
                        .show(getSupportFragmentManager(), "");
            }
        }
    }

    private void onSaveClicked(final Exporter.VideoSaveInfo info, final View v) {
        saveTask.save(videoPath, info, this::showSavedPreview);
    }

    private void showSavedPreview(final String path, final Uri uri) {
        if (ActivityUtils.aliveChecker(this).pass()) {
            shareDialog.show();
            shareDialog.setMedia(path, uri);
        }
    }

    /**
     * A single SaveTask per activity, so the savedPath and savedUri cache is shared between save
     * and edit clicks.
     */
    private final VideoPlayActivity.SaveTask saveTask = new VideoPlayActivity.SaveTask();

    public interface SaveCallback {
        void onSuccess(final String path, final Uri uri);
    }

    /**
     * Runs the save flow and caches its result; it reaches into the activity for the dialogs, the
     * busy indicator and the VideoView.
     */
    class SaveTask {
        private Exporter.VideoSaveInfo saveInfo;
        private SaveCallback callback;
        private String tempPath;
        private String savedPath;
        private Uri savedUri;

        /**
         * The fields are overwritten on each call, so the callback from the latest click is the
         * one that runs when an asynchronous scan completes.
         */
        void save(final String tempPath, final Exporter.VideoSaveInfo info, final SaveCallback callback) {
            this.saveInfo = info;
            this.callback = callback;
            this.tempPath = tempPath;

            // An empty path returns silently with no dialog; a non-empty path implies the intent
            // carried save info, so saveInfo is non-null below.
            if (TextUtils.isEmpty(this.tempPath)) {
                return;
            }

            if (!FileValidator.hasEnoughStorage(tempPath)) {
                showOutOfStorageDialog();
                return;
            }

            pausePlayback();
            YMKLiveCamEvent.setVideoDuration(videoView.getDuration());
            new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SAVE, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();

            // After one successful save, later calls skip the rename and the saved hint and call
            // back at once. For example, Save then Edit moves the file only once.
            if (savedPath != null && savedUri != null) {
                if (this.callback != null) {
                    this.callback.onSuccess(savedPath, savedUri);
                }
                return;
            }

            // This local variable is separate from the field of the same name, which is set only
            // in onSaved.
            final String savedPath = renameTempFile();
            if (savedPath == null) {
                String defaultErrorMsg = getResources().getString(R.string.CAF_Message_Info_Save_Error);
                shareDialog.showError(defaultErrorMsg);
                return;
            }

            // Exporter is tried first; if it returns no uri, the media scanner is used instead,
            // and that path finishes asynchronously.
            if (!exportToGallery(savedPath)) {
                scanMedia(savedPath);
            }
        }

        private String renameTempFile() {
            final String videoSavePath = Exporter.getVideoOutputPath();
            Log.d(TAG, "tempVideoPath=" + tempPath);
            Log.d(TAG, "videoSavePath=" + videoSavePath);

            // Fails when there is no temp path or when Exporter.renameFile reports failure;
            // callers treat a null return as a save error.
            if (TextUtils.isEmpty(tempPath) || !Exporter.renameFile(tempPath, videoSavePath, "video/mp4")) {
                Log.e(TAG, "Renaming temp file failed.");
                return null;
            }

            return videoSavePath;
        }

        private boolean exportToGallery(final String savedPath) {
            // Builds new save info that points at the renamed file and keeps the original width
            // and height.
            Exporter.VideoSaveInfo newSaveInfo = new Exporter.VideoSaveInfo.Builder().setPath(savedPath).setWidth(saveInfo.width).setHeight(saveInfo.height).build();
            Uri uri = Exporter.exportVideo(newSaveInfo);
            if (uri != null) {
                onSaved(uri, savedPath);
                return true;
            }
            return false;
        }

        private void scanMedia(final String savedPath) {
            // The busy indicator stays up until onScannedOnUi closes it.
            final BusyIndicatorHandle handle = showBusyIndicator(0L, 0);
            // The scan-completed callback is not guaranteed to run on the main thread, so
            // onScanned posts the UI work with runOnUiThread.
            MediaScannerConnection.scanFile(VideoPlayActivity.this, new String[]{savedPath}, null, (s1, uri) -> onScanned(handle, s1, uri));
        }

        private void onScanned(final BusyIndicatorHandle handle, final String s, final Uri uri) {
            Log.d(TAG, "path=" + s);
            Log.d(TAG, "uri=" + uri);
            runOnUiThread(() -> onScannedOnUi(handle, uri, s));
        }

        private void onScannedOnUi(final BusyIndicatorHandle handle, final Uri uri, final String path) {
            handle.close();
            onSaved(uri, path);
        }

        /**
         * Caches the result for later save calls and reloads the VideoView from the saved file. If
         * the scan gave a null uri, the cache check in save fails and a later call tries the
         * rename again.
         */
        private void onSaved(final Uri uri, final String path) {
            savedUri = uri;
            savedPath = path;
            showSavedDialog();
            setVideoPath(savedPath);
        }

        private void showSavedDialog() {
            // Reuses a busy-indicator unit, cast to ActivityUnit, to show the saved hint view over
            // the screen.
            ActivityUnit unit = (ActivityUnit) showBusyIndicator(0L, 0);
            unit.showView(savedDialogView);
            // After 1000 ms the callback runs and the unit closes; until then onPrepared sees the
            // hint shown and does not start playback.
            Globals.runOnMainThreadDelayed(() -> notifyCallback(unit), 1000L);
        }

        private void notifyCallback(final ActivityUnit unit) {
            if (callback != null) {
                callback.onSuccess(savedPath, savedUri);
            }
            unit.close();
        }
    }

    private static final String TAG = "VideoPlayActivity";
    private static final String INTENT_VIDEO_SAVE_INFO = "INTENT_VIDEO_SAVE_INFO";
    private static final String INTENT_TOP_MARGIN = "INTENT_TOP_MARGIN";
    private static final String INTENT_BOTTOM_MARGIN = "INTENT_BOTTOM_MARGIN";

    private MediaPlayer mediaPlayer;
    private TextView playTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    /**
     * PLAYING and PAUSING are set by start and pause, ENDING on completion, SEEKING while the
     * thumb is dragged, and BEGINNING before the first play.
     */
    private enum Status {
        BEGINNING,
        PLAYING,
        PAUSING,
        ENDING,
        SEEKING
    }

    private Status status = Status.BEGINNING;
    /**
     * Updated on every setStatus call; onResume reads it to see the state from before the pause.
     */
    private Status previousStatus = status;
    private String videoPath;

    /**
     * Starts at -1 so the first updateTimeText call always writes the text, even at second 0.
     */
    private long lastSecond = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads the player position, pushes it to the seek bar and time text, then reschedules itself
     * every 300 ms until cancelled.
     */
    private final Runnable updateSeekerTask = new Runnable() {
        @Override
        public void run() {
            long position;
            try {
                position = videoView.getCurrentPosition();
                Log.d(TAG, "[updateSeekerTask] position=" + position);
            } catch (IllegalStateException e) {
                Log.e(TAG, "[updateSeekerTask] MediaPlayer destroyed!!!", e);
                // failed get the current position, MediaPlayer may be released.
                return;
            }
            updateSeeker(position);
            scheduleSeekerUpdate();
        }
    };

    private final UModuleEventManager.EventListener eventListener = new UModuleEventManager.EventListener() {
        @Override
        public void onEvent(final UModuleEventManager.Event event) {
            final BCMTriggerParam trigger = Model.parse(BCMTriggerParam.class, event.data.toString());
            // Only SHARE events whose data parses as a trigger are acted on, and the trigger
            // dialog is shown on the UI thread inside the share dialog's container.
            if (event.type == null || trigger == null || shareDialog == null) {
                return;
            }

            switch (event.type) {
                case SHARE:
                    Globals.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showTriggerDialog(VideoPlayActivity.this, (ViewGroup) shareDialog.getContainer(), trigger);
                        }
                    });
                    break;
            }
        }
    };

    private void scheduleSeekerUpdate() {
        postSeekerUpdate(300);
    }

    private void postSeekerUpdate(long delayMS) {
        // Cancelling first keeps at most one pending run of updateSeekerTask in the handler.
        cancelSeekerUpdate();
        handler.postDelayed(updateSeekerTask, delayMS);
    }

    private void cancelSeekerUpdate() {
        handler.removeCallbacks(updateSeekerTask);
    }

    private void setVideoPath(String path) {
        videoView.setVideoURI(Uri.parse(path));
    }

    private void startPlayback() {
        // After completion, playback restarts from the beginning.
        if (status == Status.ENDING) {
            videoView.seekTo(0);
        }
        videoView.start();
        scheduleSeekerUpdate();
        // If the player is not yet prepared, isPlaying is false and status stays unchanged,
        // although polling has already been scheduled.
        if (videoView.isPlaying()) {
            setStatus(Status.PLAYING);
        }
    }

    private void pausePlayback() {
        videoView.pause();
        setStatus(Status.PAUSING);
        cancelSeekerUpdate();
    }

    private void beginSeeking() {
        videoView.pause();
        setStatus(Status.SEEKING);
        cancelSeekerUpdate();
    }

    private void handlePlayButtonClick(final Status prevStatus) {
        switch (prevStatus) {
            case PLAYING:
                pausePlayback();
                break;
            case PAUSING:
                startPlayback();
                break;
            case BEGINNING:
                startPlayback();
                break;
            case ENDING:
                startPlayback();
                break;
        }
    }

    private void updateSeeker(final long position) {
        updateTimeText(position);
        int progress = seekBar.getProgress();
        // The bar moves only forward, except for a reset to 0. For example, after a drag leaves
        // progress at 5000, a poll reading 4900 leaves the bar at 5000 while the time text still
        // updates.
        if (position == 0 || position > progress) {
            seekBar.setProgress((int) position);
        }
    }

    private void updateTimeText(final long position) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(position);
        // The label changes only when the whole second changes: 1,200 ms and 1,900 ms both map to
        // second 1, so the second call does nothing.
        if (lastSecond == seconds) {
            return;
        }
        lastSecond = seconds;
        String text = CameraUtility.formatTime(position);
        playTimeText.setText(text);
    }

    private void updateVolume() {
        if (mediaPlayer != null) {
            // Mute is done by setting both channels to 0 rather than pausing the player.
            float volume = volumeOn ? 1 : 0;
            try {
                mediaPlayer.setVolume(volume, volume);
                volumeSwitcher.setActivated(volumeOn);
            } catch (Throwable e) {
                Log.e(TAG, "setupVolumeStatus mediaPlayer setVolume error: ", e);
                volumeSwitcher.setActivated(false);
            }
        } else {
            volumeSwitcher.setActivated(false);
        }
    }

    private void setStatus(Status newStatus) {
        previousStatus = status;
        status = newStatus;
        // The play overlay is visible only in PAUSING and ENDING.
        boolean pauseShown = newStatus != Status.PLAYING && newStatus != Status.BEGINNING && newStatus != Status.SEEKING;
        playButton.setVisibility(pauseShown ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void finish() {
        // Deletes the file at videoPath, which is the path from the intent, then suspends the
        // VideoView to release its player.
        if (!TextUtils.isEmpty(videoPath)) {
            FileUtils2.delete(new File(videoPath));
        }
        videoView.suspend();
        super.finish();
    }

    private void goBackToCamera() {
        launchCamera();
        finish();
    }

    private void launchCamera() {
        Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
        // The camera is started with KEEP_CURRENT_SETTING set to true.
        intent.putExtra("KEEP_CURRENT_SETTING", true);
        startActivity(intent);
    }

    private void showOutOfStorageDialog() {
        // Shown when FileValidator reports too little storage; OK only dismisses the dialog and
        // the save is abandoned.
        new AlertDialog.Builder(this)
                .setDefaultStyle()
                .setMessage((CharSequence) Globals.getInstance().getString(R.string.common_error_ran_out_of_storage))
                .setPositiveButton(R.string.dialog_Ok, null)
                .create()
                .show();
    }
}
