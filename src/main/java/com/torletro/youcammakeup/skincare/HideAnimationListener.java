/*
 * Ends the loading animation that ImageReadyListener.showLoading starts for a captured image. When
 * the animation ends it hides the loading view, detaches itself and cancels the animator. It then
 * hands the image to runPrepare, so buffer preparation begins only after the loading view is gone.
 */
package com.torletro.youcammakeup.skincare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.pf.makeupcam.camera.LiveMakeupCtrl;

class HideAnimationListener extends AnimatorListenerAdapter
{
    private final ImageReadyListener owner;
    private final LiveMakeupCtrl.CapturedImage image;

    HideAnimationListener(ImageReadyListener owner, LiveMakeupCtrl.CapturedImage image)
    {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        SkinCareAiCtrl.getLoadingView(owner.ctrl).setVisibility(View.GONE);
        // Detaching and cancelling here keeps the animator from running on with this listener still attached.
        animation.removeListener(this);
        SkinCareAiCtrl.getLoadingAnimator(owner.ctrl).cancel();
        ImageReadyListener.runPrepare(owner, image);
    }
}
