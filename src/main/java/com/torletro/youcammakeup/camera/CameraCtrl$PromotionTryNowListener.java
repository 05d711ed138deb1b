package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.clflurry.YMKPromotionNotice;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the promotion dialog's try-now button for the live camera.
 */
public class CameraCtrl$PromotionTryNowListener implements PromoteNoticeDialog.OnTryClickListener {
   public final CameraCtrl this$0;

   public CameraCtrl$PromotionTryNowListener(CameraCtrl ctrl) {
      this.this$0 = ctrl;
   }

   @Override
   public void onTryClick(@NotNull String campaignInfo) {
      // The event type is UPGRADE when the opening tutorial would be shown, otherwise NEW. The
      // event is sent before the selection is applied.
      YMKPromotionNotice.Type type = VersionUtils.shouldShowOpeningTutorial()?YMKPromotionNotice.Type.UPGRADE:YMKPromotionNotice.Type.NEW;
      (new YMKPromotionNotice(YMKPromotionNotice.Operation.TRY_NOW, YMKPromotionNotice.Source.LIVE_CAM, type)).send();
      // campaignInfo is annotated non-null and is passed through unchanged.
      CameraCtrl.handleSelection(this.this$0, campaignInfo);
   }
}
