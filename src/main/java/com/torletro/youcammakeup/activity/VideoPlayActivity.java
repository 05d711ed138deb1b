/*
 * Shows a just-recorded video with play and pause, a seek bar and a volume toggle, plus buttons to
 * retake, save to the gallery, or hand the video to an external editor app. The launching intent
 * supplies the save info (temp path, size, duration) and the layout margins, and the temp file
 * plays in the CropHeightVideoView. The Status enum and setStatus decide what a tap on the control
 * area does and whether the play button shows. A main-thread handler reruns seekerTask every 300
 * ms during playback to move the seek bar and time text. The inner VideoSaver copies the temp file
 * to a public or app location, keeps the resulting path and URI so later saves report that same
 * result, and calls an OnVideoSavedListener after a one second hint.
 */
package com.torletro.youcammakeup.activity;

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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.camera.VideoNavigatorDialog;
import com.torletro.youcammakeup.clflurry.CrossPromote;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKPromoteYCVEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.unit.SpaceLimit;
import com.torletro.youcammakeup.utility.AppStoreLauncher;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.video.CropHeightVideoView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.android.PackageUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.UriUtils;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.utility.CameraUtils;

import com.pf.common.AppContext;
import events.EventRegistry;
import app.multilayer.IntentLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;

public class VideoPlayActivity extends BaseFragmentActivity implements AdConfig.ServerCallback, ViewThrottler2.ThrottlerHolder {
   /**
    * One saver per page, so the path and URI from a first save are kept and reused by later save
    * or edit clicks.
    */
   public final VideoPlayActivity.VideoSaver videoSaver = new VideoPlayActivity.VideoSaver();
   /**
    * While this dialog shows, onPrepared and onResume do not start playback; its dismissal starts
    * playback unless it reports going back home.
    */
   public VideoNavigatorDialog progressDialog;
   /**
    * Set only in onPrepared; until then it is null and updateVolume just shows the volume button
    * as off.
    */
   public MediaPlayer mediaPlayer;
   public CropHeightVideoView videoView;
   public View editButton;
   public View saveButton;
   public TextView playTimeText;
   public TextView totalTimeText;
   public SeekBar seekBar;
   public View playButton;
   public View volumeButton;
   /**
    * Sound choice, toggled by the volume button and applied to mediaPlayer as volume 1 or 0.
    */
   public boolean volumeOn = true;
   /**
    * Last whole second written to playTimeText; starting at -1 makes the first update, even at 0
    * ms, write the text.
    */
   public long lastSecond = -1L;
   /**
    * Hint view shown inside the busy indicator after a save; while it is on screen onPrepared does
    * not auto-start playback.
    */
   public View savedHintView;
   public VideoPlayActivity.Status status = VideoPlayActivity.Status.BEGINNING;
   /**
    * setStatus moves the old status here; onPause sets PAUSING, so this holds what was active
    * before the pause, and onResume restarts playback only when that was PLAYING.
    */
   public VideoPlayActivity.Status previousStatus = VideoPlayActivity.Status.BEGINNING;
   /**
    * Temp recording path from the intent's save info, or empty when there is none; finish deletes
    * it when not empty.
    */
   public String savedPath;
   /**
    * Main-looper handler, so seekerTask updates the views on the UI thread.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Reads the current position, moves the seek bar and time text, then re-posts itself 300 ms
    * later; if reading the position throws IllegalStateException it stops without re-posting.
    */
   public final Runnable seekerTask = new Runnable() {
      @Override
      public void run() {
         long position;
         try {
            position = VideoPlayActivity.this.videoView.getCurrentPosition();
            Log.debug("VideoPlayActivity", "[updateSeekerTask] position=" + position);
         } catch (IllegalStateException e) {
            Log.error("VideoPlayActivity", "[updateSeekerTask] MediaPlayer destroyed!!!", e);
            return;
         }

         VideoPlayActivity.this.updateSeekerPosition(position);
         VideoPlayActivity.this.scheduleSeekerUpdate();
      }
   };
   /**
    * Set when the watermark button opens the store, cleared again in onResume.
    */
   public boolean watermarkRemoveRequested;
   public View watermarkButton;
   /**
    * Created only when network ads are allowed; otherwise it stays null, which onDestroy checks.
    */
   public AdController adController;
   // No-op listener, registered for the lifetime of the activity
   public final EventRegistry.EventListener2 eventListener = new EventRegistry.EventListener2() {};

   /**
    * Reads the Parcelable extra on each call; null when the extra is missing, which makes onCreate
    * return to the camera.
    */
   public final Exporter.VideoSaveInfo getVideoSaveInfo() {
      return (Exporter.VideoSaveInfo)this.getIntent().getParcelableExtra("INTENT_VIDEO_SAVE_INFO");
   }

   @Override
   public ViewThrottler2 getThrottler() {
      return this.support.getThrottler();
   }

   /**
    * Both margins default to 0 when the extra is absent; onCreate applies them to the container's
    * layout params.
    */
   public final int getBottomMargin() {
      return this.getIntent().getIntExtra("INTENT_BOTTOM_MARGIN", 0);
   }

   public final int getTopMargin() {
      return this.getIntent().getIntExtra("INTENT_TOP_MARGIN", 0);
   }

   /**
    * Maps a tap on the control area to an action from the current status: PLAYING pauses;
    * BEGINNING, PAUSING and ENDING start playback; SEEKING does nothing.
    */
   public final void applyStatus(VideoPlayActivity.Status status) {
      switch(status) {
      case BEGINNING:
         this.startPlayback();
         break;
      case PLAYING:
         this.pausePlayback();
         break;
      case PAUSING:
         this.startPlayback();
         break;
      case ENDING:
         this.startPlayback();
         break;
      default:
         break;
      }

   }

   /**
    * Wires every control and player listener and, when a temp path is known, loads it into the
    * video view; it must run after setContentView, since each findViewById here needs that layout.
    */
   public final void initViews() {
      final Exporter.VideoSaveInfo saveInfo = this.getVideoSaveInfo();
      this.savedHintView = View.inflate(this, R.layout.image_saved_dialog, null);
      TextView savedHint = (TextView)this.savedHintView.findViewById(R.id.savedHintTextView);
      savedHint.setText(R.string.video_navigator_tip);
      if(saveInfo != null) {
         this.savedPath = saveInfo.path;
      } else {
         this.savedPath = "";
      }

      View retakeButton = this.findViewById(R.id.videoRetakeButton);
      retakeButton.setOnClickListener(view -> this.onRetakeClick(view));
      this.editButton = this.findViewById(R.id.videoEditButton);
      this.editButton.setOnClickListener(view -> this.onEditClick(saveInfo, view));
      if(!VersionUtils.isPackageFlagC()) {
         this.editButton.setVisibility(View.GONE);
      }

      this.saveButton = this.findViewById(R.id.videoSaveButton);
      LocalAds.bind(this.saveButton, view -> this.onSaveClick(saveInfo, view));
      this.videoView = (CropHeightVideoView)this.findViewById(R.id.videoPlayView);
      this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
         @Override
         public void onPrepared(MediaPlayer mp) {
            Log.debug("VideoPlayActivity", "onPrepared");
            // Kept so updateVolume can reach this player; the volume choice made before
            // preparation is applied right away.
            VideoPlayActivity.this.mediaPlayer = mp;
            VideoPlayActivity.this.updateVolume();
            long duration = VideoPlayActivity.this.videoView.getDuration();
            // A negative duration is shown as 0.
            this.showDuration(duration < 0L?0L:duration);
            VideoPlayActivity.this.seekBar.setEnabled(true);
            // Auto-play only when neither the navigator dialog nor the saved hint is on screen.
            if(!VideoPlayActivity.this.progressDialog.isShowing()) {
               if(VideoPlayActivity.this.savedHintView.isShown()) {
                  return;
               }

               VideoPlayActivity.this.startPlayback();
            }

         }

         private void showDuration(long duration) {
            VideoPlayActivity.this.updatePlayTime(0L);
            // The total text is cut to whole seconds, e.g. 12750 ms shows as 12000 ms, while the
            // seek bar max keeps the full 12750.
            VideoPlayActivity.this.totalTimeText.setText(CameraUtils.formatTime(duration / 1000L * 1000L));
            VideoPlayActivity.this.seekBar.setProgress(0);
            VideoPlayActivity.this.seekBar.setMax((int)duration);
         }
      });
      this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         @Override
         public void onCompletion(MediaPlayer mp) {
            Log.debug("VideoPlayActivity", "OnCompletionListener");
            // ENDING makes the next startPlayback seek back to 0; polling stops, and the bar
            // resets, since updateSeekerPosition accepts 0 even below the current progress.
            VideoPlayActivity.this.setStatus(VideoPlayActivity.Status.ENDING);
            VideoPlayActivity.this.cancelSeekerUpdate();
            VideoPlayActivity.this.updateSeekerPosition(0L);
         }
      });
      this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
         private void showErrorDialog() {
            (new AlertDialog.ThemedBuilder(VideoPlayActivity.this)).setNoTitleStyle().setMessage(R.string.video_cannot_play_error).setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  VideoPlayActivity.this.returnToCamera();
               }
            }).show();
         }

         @Override
         public boolean onError(MediaPlayer mp, int what, int extra) {
            VideoPlayActivity.this.saveButton.setEnabled(false);
            this.showErrorDialog();
            return true;
         }
      });
      View videoControlView = this.findViewById(R.id.videoControlView);
      videoControlView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            VideoPlayActivity.this.applyStatus(VideoPlayActivity.this.status);
         }
      });
      this.playTimeText = (TextView)this.findViewById(R.id.playTimeText);
      this.totalTimeText = (TextView)this.findViewById(R.id.totalTimeText);
      this.seekBar = (SeekBar)this.findViewById(R.id.videoSeeker);
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgress from updateSeekerPosition also fires this callback
            // and must not move the video.
            if(fromUser) {
               VideoPlayActivity.this.videoView.seekTo(progress);
               VideoPlayActivity.this.updatePlayTime(progress);
               // Polling resumes 500 ms after the last drag step; postSeekerUpdate drops any
               // pending run first, so fast drags leave only one queued.
               VideoPlayActivity.this.postSeekerUpdate(500L);
            }
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            // SEEKING, unlike PAUSING, keeps the play button hidden during the drag.
            VideoPlayActivity.this.pauseForSeek();
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // Playback resumes on release even when the video was paused before the drag.
            VideoPlayActivity.this.startPlayback();
         }
      });
      // The bar stays disabled with max 0 until onPrepared knows the duration.
      this.seekBar.setMax(0);
      this.seekBar.setEnabled(false);
      this.volumeButton = this.findViewById(R.id.volumeSwitcher);
      // Starts activated to match volumeOn being true.
      this.volumeButton.setActivated(true);
      this.volumeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            VideoPlayActivity.this.volumeOn = !VideoPlayActivity.this.volumeOn;
            VideoPlayActivity.this.updateVolume();
         }
      });
      this.progressDialog = new VideoNavigatorDialog(this);
      this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            // Marks the result page as left, then restarts playback unless the dialog says the
            // user went back home.
            VideoNavigatorDialog.leaveResultPage();
            if(!VideoPlayActivity.this.progressDialog.isBackToHome()) {
               VideoPlayActivity.this.startPlayback();
            }

         }
      });
      this.watermarkButton = this.findViewById(R.id.removeWatermarkBtn);
      // 8 is View.GONE and 0 is View.VISIBLE: the button shows only for free-tier users outside
      // the China store.
      this.watermarkButton.setVisibility(!IAPInfo.getInstance().isFreeTier() || StoreProvider.CURRENT.isChina()?8:0);
      this.watermarkButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Flag is set before leaving for the store page.
            VideoPlayActivity.this.watermarkRemoveRequested = true;
            String url = IAPWebStoreHelper.buildWebStoreUrl("remove_video_watermark");
            Log.debug("VideoPlayActivity", "startIAPWebViewActivity");
            IntentLauncher.openStoreOrWebView(VideoPlayActivity.this, url);
         }
      });
      // No video is loaded when the save info gave no path.
      if(!TextUtils.isEmpty(this.savedPath)) {
         this.setVideoPath(this.savedPath);
      }

   }

   /**
    * Sends the cancel event, then leaves; finish deletes the temp recording.
    */
   public final void onRetakeClick(View view) {
      (new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CANCEL, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE)).send();
      this.returnToCamera();
   }

   /**
    * Positive-button handler of the cross-promote dialog: it reuses the keyMap built in
    * onEditResult, replacing its "show" operation with "try_now" before sending, then opens the
    * editor's store page.
    */
   public final void onTryNowClick(HashMap<String, String> keyMap, DialogInterface dialog, int which) {
      keyMap.put("operation", "try_now");
      YMKPromoteYCVEvent.create(keyMap).send();
      AppStoreLauncher.launch(this, "com.youcam.videoeditor.reface.makeup", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getValue(), CrossPromote.UtmCampaign.YMK_LIVE_CAM_ICON.getValue());
   }

   /**
    * savedPath here is the activity's temp path, not VideoSaver.savedPath, so the gallery copy
    * made by a save is kept while the temp recording is removed.
    */
   @Override
   public void finish() {
      if (!TextUtils.isEmpty(this.savedPath)) {
         FileUtils.deleteRecursively(new File(this.savedPath));
      }

      this.videoView.suspend();
      super.finish();
   }

   /**
    * Runs after the edit-triggered save: if the editor package is enabled it sends the saved URI
    * to it as an ACTION_SEND of video/mp4, falling back to its store page when no activity takes
    * the intent; otherwise it logs a show event and shows the cross-promote dialog.
    */
   public final void onEditResult(final String outputPath, final Uri savedUri) {
      if (ConditionalGuards.activityCondition(this).check()) {
         if (PackageUtils.isPackageEnabled(AppContext.getContext(), "com.youcam.videoeditor.reface.makeup")) {
            Log.debug("VideoPlayActivity", "result page edit button onClick: YCVB has installed and is in AutoSaveMode");
            Intent shareIntent = new Intent();
            shareIntent.setPackage("com.youcam.videoeditor.reface.makeup");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
            shareIntent.setType("video/mp4");
            try {
               startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
               AppStoreLauncher.launch(this, "com.youcam.videoeditor.reface.makeup",
                       CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getValue(), CrossPromote.UtmCampaign.YMK_LIVE_CAM_ICON.getValue());
            }
         } else {
            // Shared with the dialog's try-now lambda, which changes its operation value.
            final HashMap<String, String> keyMap = new HashMap<>();
            keyMap.put("operation", "show");
            keyMap.put("source", YMKPromoteYCVEvent.Source.LIVE_CAM_PREVIEW.getValue());
            YMKPromoteYCVEvent.create(keyMap).send();
            CrossPromote.show(this, (dialog, which) -> this.onTryNowClick(keyMap, dialog, which), null);
         }
      }
   }

   /**
    * Saves first, so the editor gets the saved URI; a second click reuses the earlier save through
    * VideoSaver.
    */
   public final void onEditClick(final Exporter.VideoSaveInfo saveInfo, View edit) {
      new YMKLiveCamEvent(YMKLiveCamEvent.Operation.YCV_EDIT, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();
      videoSaver.saveVideo(savedPath, saveInfo, (outputPath, savedUri) -> this.onEditResult(outputPath, savedUri));
   }

   /**
    * The SaveFinishListener returns to the camera once the save is reported.
    */
   public final void onSaveClick(final Exporter.VideoSaveInfo saveInfo, View save) {
      new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SAVE, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();
      videoSaver.saveVideo(savedPath, saveInfo, new SaveFinishListener(this));
   }

   /**
    * Also called from onPause and before each save; the status change records the previous status
    * for onResume.
    */
   public final void pausePlayback() {
      this.videoView.pause();
      this.setStatus(VideoPlayActivity.Status.PAUSING);
      this.cancelSeekerUpdate();
   }

   /**
    * Status becomes PLAYING only when the view reports playing right after start, so a call before
    * the video is prepared leaves the status as it was while polling still starts.
    */
   public final void startPlayback() {
      // Restart from the beginning once playback has reached the end
      if(this.status == VideoPlayActivity.Status.ENDING) {
         this.videoView.seekTo(0);
      }

      this.videoView.start();
      this.scheduleSeekerUpdate();
      if(this.videoView.isPlaying()) {
         this.setStatus(VideoPlayActivity.Status.PLAYING);
      }

   }

   public final void scheduleSeekerUpdate() {
      this.postSeekerUpdate(300L);
   }

   /**
    * Removing first keeps at most one pending seekerTask, so repeated calls never stack parallel
    * polling loops.
    */
   public final void postSeekerUpdate(long delay) {
      this.cancelSeekerUpdate();
      this.handler.postDelayed(this.seekerTask, delay);
   }

   public final void cancelSeekerUpdate() {
      this.handler.removeCallbacks(this.seekerTask);
   }

   public final void pauseForSeek() {
      this.videoView.pause();
      this.setStatus(VideoPlayActivity.Status.SEEKING);
      this.cancelSeekerUpdate();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Passing null instead of the saved bundle means the state that super.onCreate would
      // restore, such as fragments, is not restored.
      super.onCreate((Bundle)null);
      this.setContentView(R.layout.activity_video_play);
      StatusManager.getSharedInstance().setImagePath("videoPlayView");
      CameraUtils.prepare(this);
      // Must be found before setStatus, which sets this button's visibility.
      this.playButton = this.findViewById(R.id.videoPlayButton);
      this.setStatus(VideoPlayActivity.Status.BEGINNING);
      this.initResultPageAd();
      // Ad setup comes before initViews, and the interstitial is prepared only when the
      // result-page interstitial is enabled.
      AdController.resetAdIfDueB();
      if(AdController.isDisplayResultPageInterstitialAd()) {
         this.initInterstitialAd();
      }

      this.initViews();
      // Registration is paired with the unregister in onDestroy.
      EventRegistry.getInstance().register(this.eventListener);
      // Without save info the page returns to the camera, but onCreate carries on and still
      // applies the margins below.
      if(this.getVideoSaveInfo() == null) {
         this.returnToCamera();
      }

      RelativeLayout container = (RelativeLayout)this.findViewById(R.id.videoPlayContainer);
      android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)container.getLayoutParams();
      // The margins from the intent position the video container.
      layoutParams.topMargin = this.getTopMargin();
      layoutParams.bottomMargin = this.getBottomMargin();
      container.setLayoutParams(layoutParams);
   }

   @Override
   public void onDestroy() {
      // The result-page controller exists only when initResultPageAd created it.
      if(this.adController != null) {
         this.adController.clearAdViews();
         this.adController.release(this);
      }

      // Dismissed here so the dialog's window does not outlive the activity.
      if(this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      EventRegistry.getInstance().unregister(this.eventListener);
      super.onDestroy();
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // Back always returns to the camera instead of only closing this
      // page.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         this.returnToCamera();
         return true;
      } else {
         return super.onKeyUp(keyCode, event);
      }
   }

   @Override
   public void onPause() {
      Log.info("VideoPlayActivity", "Pause");
      // onResume calls resume on the dialog when it is still showing.
      if(this.progressDialog.isShowing()) {
         VideoNavigatorDialog.leaveResultPage();
      }

      // Cleared again in onResume.
      Globals.getInstance().setPausedViewName("videoPlayView");
      // Pausing here sets previousStatus to the status before the pause, which onResume reads.
      this.pausePlayback();
      // Any focused control loses focus before the activity pauses.
      View focusedControl = this.getCurrentFocus();
      if(focusedControl != null) {
         focusedControl.clearFocus();
      }

      super.onPause();
   }

   @Override
   public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      Log.info("VideoPlayActivity", "RestoreInstanceState");
      // A restored activity opens the camera, without finishing this page.
      this.openCameraActivity();
   }

   @Override
   public void onResume() {
      super.onResume();
      Log.info("VideoPlayActivity", "Resume");
      Globals.getInstance().setPausedViewName((String)null);
      this.watermarkRemoveRequested = false;
      // Recomputed on each resume, so a tier change while the page was paused is reflected.
      this.watermarkButton.setVisibility(!IAPInfo.getInstance().isFreeTier() || StoreProvider.CURRENT.isChina()?8:0);
      StatusManager.getSharedInstance().setImagePath("videoPlayView");
      // Playback resumes only when the dialog is not showing and the video was playing before
      // onPause.
      if(!this.progressDialog.isShowing() && this.previousStatus == VideoPlayActivity.Status.PLAYING) {
         this.startPlayback();
      }

      if(this.progressDialog.isShowing()) {
         this.progressDialog.resume();
      }

   }

   /**
    * Rewrites the text only when the whole second changes: 1200 ms and then 1800 ms both give
    * second 1, so the second call changes nothing.
    */
   public final void updatePlayTime(long playTime) {
      long second = TimeUnit.MILLISECONDS.toSeconds(playTime);
      if(this.lastSecond != second) {
         this.lastSecond = second;
         String playTimeText = CameraUtils.formatTime(playTime);
         this.playTimeText.setText(playTimeText);
      }
   }

   /**
    * The old status moves into previousStatus on every call, even a repeat: two pausePlayback
    * calls leave previousStatus as PAUSING, so onResume would not restart playback.
    */
   public final void setStatus(VideoPlayActivity.Status status) {
      this.previousStatus = this.status;
      this.status = status;
      // The play button shows only in PAUSING and ENDING; otherwise it is INVISIBLE.
      this.playButton.setVisibility(!status.equals(VideoPlayActivity.Status.PLAYING) && !status.equals(VideoPlayActivity.Status.BEGINNING) && !status.equals(VideoPlayActivity.Status.SEEKING)?View.VISIBLE:View.INVISIBLE);
   }

   /**
    * VideoSaver uses this to switch playback to the saved copy's URI.
    */
   public final void setVideoUri(Uri uri) {
      Exporter.VideoSaveInfo info = this.getVideoSaveInfo();
      // Landscape videos are cropped in height
      if(info != null && info.width > info.height) {
         this.videoView.enableCropHeight();
      }

      this.videoView.setVideoURI(uri);
   }

   /**
    * The path is parsed as a URI, with the same landscape crop rule as setVideoUri.
    */
   public final void setVideoPath(String savedPath) {
      Exporter.VideoSaveInfo info = this.getVideoSaveInfo();
      if(info != null && info.width > info.height) {
         this.videoView.enableCropHeight();
      }

      this.videoView.setVideoURI(Uri.parse(savedPath));
   }

   /**
    * The button shows on only when a prepared player accepted the volume; a missing player or a
    * setVolume failure shows it off, while volumeOn keeps the user's choice.
    */
   public final void updateVolume() {
      if(this.mediaPlayer != null) {
         float volume = this.volumeOn?1.0F:0.0F;

         try {
            this.mediaPlayer.setVolume(volume, volume);
            this.volumeButton.setActivated(this.volumeOn);
         } catch (Throwable e) {
            Log.error("VideoPlayActivity", "setupVolumeStatus mediaPlayer setVolume error: ", e);
            this.volumeButton.setActivated(false);
         }
      } else {
         this.volumeButton.setActivated(false);
      }

   }

   /**
    * Shown by saveVideo when SpaceLimit reports too little room for the temp file.
    */
   public final void showOutOfStorageDialogNow() {
      String message = Globals.getInstance().getString(R.string.common_error_ran_out_of_storage);
      (new AlertDialog.ThemedBuilder(this)).setNoTitleStyle().setMessage(message).setPositiveButton(R.string.dialog_Ok, null).create().show();
   }

   /**
    * Starts the camera with KEEP_CURRENT_SETTING set; it does not finish this page by itself.
    */
   public final void openCameraActivity() {
      Intent cameraIntent = new Intent(this.getApplicationContext(), CameraActivity.class);
      cameraIntent.putExtra("KEEP_CURRENT_SETTING", true);
      this.startActivity(cameraIntent);
   }

   /**
    * Finishing after starting the camera also deletes the temp recording in finish.
    */
   public final void returnToCamera() {
      this.openCameraActivity();
      this.finish();
   }

   /**
    * The bar moves only forward or to 0: with progress 5000, a position of 4800 leaves it alone,
    * while 5200 or 0 set it.
    */
   public final void updateSeekerPosition(long position) {
      this.updatePlayTime(position);
      int progress = this.seekBar.getProgress();
      if(position == 0L || position > progress) {
         this.seekBar.setProgress((int)position);
      }

   }

   @Override
   public void onServerCallback() {
      this.adController.loadMainAd();
   }

   /**
    * Uses AdController.getInstance rather than the adController field, and loads the interstitial
    * once its init callback runs.
    */
   public void initInterstitialAd() {
      if(ConditionalGuards.activityCondition(this).check()) {
         AdController controller = AdController.getInstance(this);
         if(controller != null) {
            Log.debug("VideoPlayActivity", "init interstitial ad");
            controller.initInterstitialAd(this, () -> {
               controller.loadInterstitialAd();
            }, AdConfig.resultPageInterstitialParams());
         }

      }
   }

   /**
    * Creates the result-page controller only when network ads are allowed, with this activity as
    * its server callback.
    */
   public void initResultPageAd() {
      if(AdController.isNetworkAdAllowed()) {
         Log.debug("VideoPlayActivity", "init result page ad");
         this.adController = new AdController();
         this.adController.init(this, this, AdConfig.resultPageParams(), true);
         this.adController.setAnimationType(AdController.AnimationType.SCALE);
      }
   }

   /**
    * savedPath and savedUri stay set after the first successful copy, so later saveVideo calls
    * report that result instead of copying again.
    */
   public class VideoSaver {
      public String savedPath;
      public Uri savedUri;
      public String tempPath;
      public Exporter.VideoSaveInfo saveInfo;
      public VideoPlayActivity.OnVideoSavedListener callback;

      /**
       * Returns Exporter.getVideoOutputPath(), or null when tempPath is empty; the result becomes
       * the target path for copyToGallery.
       */
      public final String getVideoSavePath() {
         String folder = Exporter.getVideoOutputPath();
         Log.debug("VideoPlayActivity", "tempVideoPath=" + this.tempPath);
         Log.debug("VideoPlayActivity", "videoSavePath=" + folder);
         return TextUtils.isEmpty(this.tempPath)?null:folder;
      }

      /**
       * Records the saved path and URI, starts the hint and callback sequence, and switches
       * playback to the saved URI.
       */
      public final void setSavedVideo(Uri uri, String savedPath) {
         this.savedUri = uri;
         this.savedPath = savedPath;
         this.showSaveProgress();
         VideoPlayActivity.this.setVideoUri(uri);
      }

      /**
       * Shows the busy indicator with the saved hint, then after 1000 ms calls the callback with
       * the saved path and URI before closing the indicator.
       */
      public final void showSaveProgress() {
         final PanelView builder = (PanelView)VideoPlayActivity.this.showBusyIndicator(0L, 0);
         builder.setCustomView(VideoPlayActivity.this.savedHintView);
         Runnable r = new Runnable() {
            @Override
            public void run() {
               if(VideoSaver.this.callback != null) {
                  VideoSaver.this.callback.onVideoSaved(VideoSaver.this.savedPath, VideoSaver.this.savedUri);
               }

               builder.close();
            }
         };
         Globals.postDelayed(r, 1000L);
      }

      /**
       * The callback and temp path are stored before any check, so they replace earlier ones even
       * when the call returns early.
       */
      public void saveVideo(String outputVideoPath, Exporter.VideoSaveInfo info, VideoPlayActivity.OnVideoSavedListener onVideoSavedListener) {
         this.saveInfo = info;
         this.callback = onVideoSavedListener;
         this.tempPath = outputVideoPath;
         if(TextUtils.isEmpty(this.tempPath)) {
            return;
         }

         // Out of space ends the save with a dialog, before playback is paused.
         if(!SpaceLimit.hasSpaceForFile(this.tempPath)) {
            VideoPlayActivity.this.showOutOfStorageDialogNow();
            return;
         }

         // Playback pauses and the recorded duration is logged before any copy or repeated report.
         VideoPlayActivity.this.pausePlayback();
         YMKLiveCamEvent.setRecordTime(VideoPlayActivity.this.videoView.getDuration());
         // The video has already been saved, report the earlier result
         if (this.savedPath != null && this.savedUri != null) {
            if (callback != null) {
               callback.onVideoSaved(this.savedPath, this.savedUri);
            }
            return;
         }

         String videoSavePath = getVideoSavePath();
         // copyToGallery gives false when the copy fails; the save error is then shown, as when
         // there is no save path.
         if (videoSavePath == null || !copyToGallery(videoSavePath)) {
            // The error message is shown through the navigator dialog.
            String msg = VideoPlayActivity.this.getResources().getString(R.string.CAF_Message_Info_Save_Error);
            progressDialog.showSaveMessage(msg);
         }
      }

      /**
       * Builds save info for the target path with the original width, height and duration, picks a
       * MediaStore insert when MediaStore is available and the path lies under the public
       * directory, or a file URI otherwise, then streams the temp file into that URI.
       */
      public final boolean copyToGallery(String videoSavePath) {
         Exporter.VideoSaveInfo savedInfo = (new Exporter.VideoSaveInfo.Builder()).setPath(videoSavePath).setWidth(this.saveInfo.width).setHeight(this.saveInfo.height).setDuration(this.saveInfo.duration).build();
         String publicPath = Exporter.getPublicDirectory();
         boolean copyToPublicLocation = false;
         if(Exporter.isMediaStoreAvailable() && !StringUtils.isEmpty(publicPath) && savedInfo.path != null && savedInfo.path.startsWith(publicPath)) {
            copyToPublicLocation = true;
         }

         Uri newFileUrl;
         if(copyToPublicLocation) {
            newFileUrl = Exporter.insertMediaUri(savedInfo.path, "video/mp4");
         } else {
            newFileUrl = Exporter.createFileUri(savedInfo);
         }

         File videoFile = new File(this.tempPath);
         InputStream inputStream = null;
         OutputStream outputStream = null;
         // Any throwable while opening or copying marks the save failed; both streams are closed
         // either way.
         boolean success = true;

         try {
            inputStream = new FileInputStream(videoFile);
            outputStream = Globals.getInstance().getContentResolver().openOutputStream(newFileUrl);
            IO.copy(inputStream, outputStream);
         } catch (Throwable e) {
            success = false;
            Log.error("VideoPlayActivity", "saveVideoFile exception", e);
         } finally {
            IO.closeQuietly(inputStream, outputStream);
         }

         // Success needs both a target URI and a finished copy.
         if(newFileUrl != null && success) {
            String fileUriString = "file://" + videoSavePath;
            if(copyToPublicLocation) {
               // For a public copy the playback URI is derived from the file path with
               // toContentUri, not from the insert result.
               this.setSavedVideo(UriUtils.toContentUri(Uri.parse(fileUriString)), videoSavePath);
            } else {
               this.setSavedVideo(newFileUrl, videoSavePath);
            }

            // The temp file is removed only after a successful copy, and the scan makes the new
            // file known to the media store.
            boolean deleteResult = videoFile.delete();
            MediaScannerConnection.scanFile(Globals.getInstance(), new String[]{videoSavePath}, null, null);
            // The result is whether the copy worked, whether or not the temp file was deleted.
            Log.debug("VideoPlayActivity", "temp file deleted=" + deleteResult);
            return true;
         }

         return false;
      }

   }

   /**
    * Playback states; SEEKING is set only while the seek bar is dragged and makes applyStatus do
    * nothing.
    */
   public enum Status {
      BEGINNING,
      PLAYING,
      PAUSING,
      ENDING,
      SEEKING
   }

   /**
    * Called with the saved path and URI, either one second after the first copy or right away on a
    * repeat save.
    */
   public interface OnVideoSavedListener {
      void onVideoSaved(String path, Uri uri);
   }
}
