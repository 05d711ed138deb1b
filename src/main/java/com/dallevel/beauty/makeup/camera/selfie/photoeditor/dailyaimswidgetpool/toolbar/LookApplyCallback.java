/*
 * Receives the loaded look state for an intensity change, stores it on the toolbar and rebuilds it
 * at the new intensity when it matches the look selected in the adapter. The rebuilt state is
 * wrapped in a Stylist style. Its task info always refreshes the preview and, for a committed
 * change, also records history. The style runs as a LookApplyTask on the toolbar's apply executor,
 * guarded by the same alive check that guarded this callback.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.toolbar;

import com.torletro.youcammakeup.jniproxy.LookSetting;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.torletro.youcammakeup.widgetpool.toolbar.LookApplyTask;
import com.torletro.youcammakeup.widgetpool.toolbar.LookIntensityListener;

class LookApplyCallback extends ResultCallback<MakeupState> {

    final LookIntensityListener parent;
    final int intensity;
    final boolean commit;
    final ActivityUtils.AliveCheck aliveCheck;

    LookApplyCallback(LookIntensityListener parent, int intensity, boolean commit, ActivityUtils.AliveCheck aliveCheck) {
        super();
        this.parent = parent;
        this.intensity = intensity;
        this.commit = commit;
        this.aliveCheck = aliveCheck;
    }

    public void onSuccess(MakeupState loaded)
    {
        // The state is stored even when the selection check below fails, so later intensity
        // changes compare against it and may reuse it.
        parent.toolbar.loadedState = loaded;
        MakeupState state = parent.toolbar.loadedState;
        // Only re-apply when the loaded state still belongs to the selected look.
        if(state.getLookGuid() != null && parent.toolbar.getLooksAdapter().getSelectedLook() != null && state.getLookGuid().equalsIgnoreCase(parent.toolbar.getLooksAdapter().getSelectedLook().getGuid()))
        {
            // GUIDs are compared case-insensitively; if no look is selected or the GUIDs differ,
            // nothing is applied.
            LookSetting setting = VenusHelper.getLookSetting(state);
            MakeupState venusState = VenusHelper.applySetting(state, VenusHelper.getInstance().withIntensity(setting, intensity));
            // The intensity is also written onto the new state, so the stored state reports the
            // value it was built with.
            venusState.setLookIntensity(intensity);
            BeautifierTaskInfo beautifierTaskInfo;
            // Committed changes (slider released) record history, while in-progress drags only
            // refresh the preview.
            if(commit)
                beautifierTaskInfo = BeautifierTaskInfo.builder().recordHistory().refreshPreview().build();
            else
                beautifierTaskInfo = BeautifierTaskInfo.builder().refreshPreview().build();
            Stylist.StylistStyle style = (new Stylist.StylistStyle.StyleBuilder(venusState, beautifierTaskInfo)).build();
            // The alive check is applied again because the task runs later on the executor.
            parent.toolbar.getApplyExecutor().execute(AccessChecker.guard(aliveCheck, new LookApplyTask(this, style, venusState)));
            return;
        }
    }

    @Override
    public void onFailure(Throwable throwable)
    {
        // A failed load is rethrown wrapped in an AssertionError instead of being handled.
        throw new AssertionError(throwable);
    }

}
