/*
 * Listens to the look intensity slider and re-applies the current look at the new value. For user
 * changes it picks a source state, either loading one through DataEditCopier or reusing the
 * toolbar's loaded state. It hands that state to LookApplyCallback, guarded so nothing runs once
 * the toolbar fragment or its activity is gone.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import android.text.TextUtils;
import android.view.View;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.utility.DataEditCopier;
import com.pf.common.concurrent.Futures2;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;

class LookIntensityListener extends SeekBarUnit.ProgressListener
{
    final MakeupLooksBottomToolbar toolbar;

    LookIntensityListener(final MakeupLooksBottomToolbar toolbar, final View rootView) {
        super(rootView);
        this.toolbar = toolbar;
    }
    
    @Override
    protected void onProgressChanged(final int progress, final boolean fromUser, final boolean tracking) {
        if (fromUser) {
            YMKApplyBaseEvent.markIntensityChanged();
            // commit is the opposite of tracking: values reported during a drag only preview, and
            // the final value records history.
            this.applyIntensity(progress, !tracking);
        }
    }
    
    @Override
    protected boolean isAdjustable() {
        return this.toolbar.canAdjustIntensity();
    }
    
    private void applyIntensity(final int progress, final boolean commit) {
        // Marks the toolbar as applying before any state is loaded.
        this.toolbar.setApplying(true);
        final String lookGuid = this.toolbar.appliedState.getLookGuid();
        ListenableFuture<MakeupState> listenableFuture;
        // Reload the look state when the applied look differs from the loaded one.
        if (!TextUtils.isEmpty(lookGuid) && !lookGuid.equals(this.toolbar.loadedState.getLookGuid())) {
            listenableFuture = DataEditCopier.loadState(lookGuid);
        }
        else if (!TextUtils.isEmpty(this.toolbar.currentLookGuid) && TextUtils.isEmpty(this.toolbar.loadedState.getLookGuid())) {
            // Nothing is loaded yet but a current look is known: an empty applied GUID, a set
            // currentLookGuid and an empty loaded GUID load that current look.
            listenableFuture = DataEditCopier.loadState(this.toolbar.currentLookGuid);
        }
        else {
            // Otherwise the loaded state is reused without a load.
            listenableFuture = Futures.immediateFuture(this.toolbar.loadedState);
        }
        // Both the toolbar fragment and its activity must be alive; the same check is passed on to
        // guard the later apply task.
        final ActivityUtils.AliveCheck aliveCheck = AccessChecker.allOf(AccessChecker.of(this.toolbar), AccessChecker.of(this.toolbar.getActivity()));
        Futures2.addCallback(listenableFuture, AccessChecker.guard(aliveCheck, new LookApplyCallback(this, progress, commit, aliveCheck)));
    }
}
