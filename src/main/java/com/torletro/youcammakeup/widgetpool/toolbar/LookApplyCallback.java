/*
 * Handles the end of a look render started for a grid position. On success it reloads the edit
 * activity's current view with the result's beautify setting, hands the state to the commit helper
 * and tells the toolbar which position was applied. On failure it only logs.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import app.state.BeautifierCommitHelper;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

public class LookApplyCallback implements FutureCallback<BeautifierTaskInfo> {
    public final MakeupState state;
    public final int position;
    public final MakeupLooksBottomToolbar toolbar;

    public LookApplyCallback(MakeupLooksBottomToolbar toolbar, MakeupState state, int position) {
        this.toolbar = toolbar;
        this.state = state;
        this.position = position;
    }

    @Override
    public void onSuccess(BeautifierTaskInfo result) {
        // A null result still reloads the view, with a null beautify setting.
        BeautifySetting beautifySetting = (null == result) ? null : result.getBeautifySetting();
        toolbar.getEditActivity().loadCurrentView(beautifySetting, false);

        BeautifierCommitHelper.INSTANCE.setMakeupState(state);
        // The toolbar hears about the position only after the view reload and the commit helper
        // update.
        MakeupLooksBottomToolbar.onLookApplied(toolbar, position);
    }

    @Override
    public void onFailure(Throwable exception) {
        Log.errorWithThrowable("MakeupLooksBottomToolbar", "apply look fail!", exception);
    }
}
