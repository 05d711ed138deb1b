/*
 * Finishes a full look apply once the Stylist render succeeds. onSuccess may fetch the look's
 * preferred name and show it as a hint, and it restores the toolbar settings when the toolbar asks
 * for that. It then applies accessories, clears the Stylist's pending look and installs the state
 * both in the status manager and as the toolbar's current state. After the parent callback and the
 * activity notifications, it closes the trace and signals that the apply finished. It then updates
 * the save state, removes the custom background and marks the look selected. For every look except
 * the default original look, it also saves the session as LOOK mode.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.common.rx.ErrorHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ApplyStyleSuccessCallback extends MakeupLooksBottomToolbar.BeautifierTaskCallback {
    public final MakeupState state;
    public final String lookId;
    public final boolean skipSaveState;
    public final boolean isSaveRequested;
    public final MakeupLooksBottomToolbar.RefreshFlag refreshFlag;
    public final MakeupLooksBottomToolbar toolbar;

    public ApplyStyleSuccessCallback(MakeupLooksBottomToolbar toolbar, ListenableFuture<BeautifierTaskInfo> future, MakeupLooksBottomToolbar.RefreshFlag refreshFlag, MakeupState state, String lookId, boolean skipSaveState, boolean isSaveRequested) {
        // The superclass is bound to this toolbar. Only the future is passed here, whereas
        // ApplyLookSuccessCallback also passes a showUI flag.
        toolbar.super(future);
        this.toolbar = toolbar;
        this.refreshFlag = refreshFlag;
        this.state = state;
        this.lookId = lookId;
        this.skipSaveState = skipSaveState;
        this.isSaveRequested = isSaveRequested;
    }

    public final void showTitle(String title) {
        // The hint is offset by the t30dp dimension, while the intensity hint in
        // IntensityChangeListener uses t100dp.
        float dy = ResourceUtils.sumDimensions(R.dimen.t30dp);
        MakeupLooksBottomToolbar.showHintText(toolbar, title,  dy);
    }

    public final void postShowTitle(String title) {
        // A null or empty name shows no hint.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        Globals.runOnUiThread(() -> showTitle(title));
    }

    public final void observeTitle() {
        // The subscription is added to the toolbar's disposables. An error goes to the default
        // handler and shows no title.
        MakeupLooksBottomToolbar.addDisposable(toolbar,
                PanelDataCenter.getPreferredLookNameAsync(lookId).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        this::postShowTitle, ErrorHandler.DEFAULT)
        );
    }

    @Override
    public void onSuccess(@NonNull BeautifierTaskInfo result) {
        final Tracer.TraceScope trace = Tracer.begin("MakeupLooksBottomToolbar", "applyLook(style)::onSuccess");
        // When refreshFlag is null, the title is not fetched.
        if (refreshFlag != null && refreshFlag.refreshTitle) {
            observeTitle();
        }
        if (MakeupLooksBottomToolbar.shouldRestoreSettings(toolbar)) {
            MakeupLooksBottomToolbar.restoreSettings(toolbar);
        }

        // Accessories are added to the state before it becomes the data edit center and the
        // current state, so both of them include the accessories.
        LookApplyHelper.applyAccessories(state);
        Stylist.getInstance().clearPendingLook();

        StatusManager.getInstance().setDataEditCenter(state);
        MakeupLooksBottomToolbar.updateCurrentState(toolbar, state);

        // The parent's success handling runs after the state is current but before the activity is
        // told about the applied look.
        super.onSuccess(result);
        EditViewActivity activity = toolbar.getEditActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            // The look's state, now the editor's, is saved as the photo's next history step (an Undo step) when the
            // apply asked for one.
            activity.afterLookApplied(result);
            // The default original look clears the dismissed key, and any other look marks the
            // dialog dismissed.
            if ("default_original_looks".equals(lookId)) {
                activity.clearDismissedKey();
            } else {
                activity.markDialogDismissed();
            }
        }
        trace.close();
        MakeupLooksBottomToolbar.onApplyFinished(toolbar);

        if (!skipSaveState) {
            // The last argument tells whether the applied state carries a skin layer.
            MakeupLooksBottomToolbar.updateSaveState(toolbar, isSaveRequested, state.getSkinLayer() != null);
        }
        // Only a null activity is excluded here, not a finished one as in the liveness check
        // above.
        if (activity != null) {
            activity.removeCustomBackground(state.getSkinLayer());
        }
        MakeupLooksBottomToolbar.setSelectedLook(toolbar, lookId, true);
        if (!"default_original_looks".equals(lookId)) {
            SessionRestoreUtil.saveSessionSettings(BeautyMode.LOOK, ItemSubType.NONE);
        }
    }
}
