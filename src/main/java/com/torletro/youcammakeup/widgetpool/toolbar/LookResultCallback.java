/*
 * Second step of an intensity change. It receives the base state chosen by
 * IntensityChangeListener, scales the look's parameters to the new intensity, and queues an
 * ApplyLookRunnable on the toolbar's apply executor. The guard condition built in
 * IntensityChangeListener also wraps that runnable.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.pf.common.utility.ConditionalGuards;
import futures.TaskCallback;

public class LookResultCallback extends TaskCallback<MakeupState> {
    public final IntensityChangeListener intensityListener;
    public final int intensity;
    public final boolean fullApply;
    public final ConditionalGuards.Condition condition;

    public LookResultCallback(IntensityChangeListener intensityListener, int intensity, boolean fullApply, ConditionalGuards.Condition condition) {
        this.intensityListener = intensityListener;
        this.intensity = intensity;
        this.fullApply = fullApply;
        this.condition = condition;
    }

    @Override
    public void onSuccess(MakeupState state) {
        // The latest state is stored before the checks below, so it is updated even when the
        // render is skipped.
        MakeupLooksBottomToolbar.setLatestState(intensityListener.toolbar, state);
        //Just apply latest result
        MakeupState latest = MakeupLooksBottomToolbar.getLatestState(intensityListener.toolbar);

        // The render is skipped when the state has no look guid, when nothing is selected, or when
        // the selected look's guid differs, ignoring case. For example, a result for look A that
        // arrives after look B was selected is dropped.
        if (latest.getLookGuid() == null ||
                intensityListener.toolbar.getAdapter().getSelectedLookData() == null ||
                !latest.getLookGuid().equalsIgnoreCase(intensityListener.toolbar.getAdapter().getSelectedLookData().getGuid())) {
            return;
        }

        UILookParameters parameters = VenusHelper.getLookParameters(latest);
        parameters = VenusHelper.getInstance().applyIntensity(parameters, intensity);
        MakeupState resultState = VenusHelper.applyLookParameters(latest, parameters);

        // The base intensity comes from the toolbar's current state rather than the loaded one,
        // and the slider value is recorded as the intensity.
        resultState.setBaseIntensity(MakeupLooksBottomToolbar.getCurrentState(intensityListener.toolbar).getBaseIntensity());
        resultState.setIntensity(intensity);
        // With the skin toggle unchecked, the skin layer is removed from the state being rendered.
        if (resultState.getSkinLayer() != null && !MakeupLooksBottomToolbar.getSkinToggle(intensityListener.toolbar).isChecked()) {
            resultState.setSkinLayer(null);
        }

        // A full apply asks for a full-quality look task, and a preview asks for the look only.
        BeautifierTaskInfo info = fullApply ? com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo.builder().withFullQuality().withLook().build() : com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo.builder().withLook().build();
        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(resultState, info).build();

        intensityListener.toolbar.getApplyExecutor().execute(
                ConditionalGuards.guardRunnable(condition, new ApplyLookRunnable(this, request, resultState))
        );
    }

    @Override
    public void onFailure(Throwable t) {
        // A failure while preparing the state is rethrown as an AssertionError that wraps the
        // cause.
        throw new AssertionError(t);
    }
}
