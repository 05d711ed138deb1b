/*
 * Reacts to a finished video save on the playback activity: only while the activity still passes
 * its guard check, it resets the result-page ad count when that interstitial is enabled and the
 * controller exists and reports dismissed, then returns to the camera.
 */
package com.torletro.youcammakeup.activity;

import android.net.Uri;

import com.torletro.youcammakeup.utility.ad.AdController;
import com.pf.common.utility.ConditionalGuards;

public class SaveFinishListener implements VideoPlayActivity.OnVideoSavedListener {
   private final VideoPlayActivity activity;

   public SaveFinishListener(VideoPlayActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onVideoSaved(String uri, Uri savedUri) {
      if (ConditionalGuards.activityCondition(activity).check()) {
         showAdIfAvailable();
         activity.returnToCamera();
      }
   }

   public final void showAdIfAvailable() {
      AdController adController = AdController.getInstance(activity);

      if (AdController.isDisplayResultPageInterstitialAd() && adController != null && adController.isDismissed()) {
         AdController.resetResultPageAdCount();
      }
   }
}
