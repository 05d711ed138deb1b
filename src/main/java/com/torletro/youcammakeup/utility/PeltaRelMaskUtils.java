package com.torletro.youcammakeup.utility;

import app.background.BackgroundPanel;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** The pelta-rel (person) mask of the edited image, as the editor detects it before a look is applied again. */
public final class PeltaRelMaskUtils {
    private PeltaRelMaskUtils() {
    }

    /**
     * Detects the mask on the full-scale buffer of the current image (EditViewActivity.applyPeltaRelMask's step),
     * then emits the task info of a makeup run, for the caller to finish the look with.
     */
    public static Single<BeautifierTaskInfo> applyEffect() {
        return Single.fromCallable(() -> {
            ImageBufferWrapper wrapper = ViewEngine.getInstance().getBuffer(StatusManager.getInstance().getImageId(), 1.0, null);
            ModelHelper.getMaskBuffer(BackgroundPanel.getDefaultMaskName(), ViewEngine.getInstance(), wrapper, false, true,
                    BackgroundPanel.needsMaskRegenerate());
            return BeautifierTaskInfo.builder().enableMakeup().build();
        }).subscribeOn(Schedulers.io());
    }
}
