/*
 * Observes a Completable and, when it completes, launches emulation removal for
 * SkinCareAiActivity. The beauty mode for that launch comes from the controller's score through
 * SkinCareAiDaily. After the launch the current activity is finished. An error is only logged, so
 * the current screen stays open.
 */
package com.torletro.youcammakeup.skincare;

import com.torletro.youcammakeup.skincare.emulationremoval.EmulationIntent;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;
import com.pf.common.utility.Log;

import app.multilayer.IntentLauncher;

import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;

class PrepareCallback implements CompletableObserver
{
    private final SkinCareAiCtrl ctrl;

    PrepareCallback(SkinCareAiCtrl ctrl)
    {
        this.ctrl = ctrl;
    }

    @Override
    public void onSubscribe(Disposable d)
    {

    }

    @Override
    public void onComplete()
    {
        IntentLauncher.startEmulationRemoval(
                SkinCareAiCtrl.getActivity(ctrl),
                SkinCareAiActivity.class,
                EmulationIntent.EmulationParameter.fromBeautyMode(SkinCareAiDaily.getBeautyMode(SkinCareAiCtrl.getScore(ctrl))));

        // Finishing after the launch removes the skin-care screen, leaving the emulation screen in
        // its place.
        SkinCareAiCtrl.getActivity(ctrl).finish();
    }

    @Override
    public void onError(Throwable e)
    {
        Log.errorWithThrowable("SkinCareAiCtrl", "prepare image buffer failed", e);
    }
}
