/*
 * Completion handler for a Stylist apply started by LookApplyTask. On success it records the
 * applied state on the toolbar, applies the state's feature settings when present and publishes
 * the state to LookStateHolder. It then runs the base callback's success handling.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.state.LookStateHolder;

class LookAppliedCallback extends MakeupLooksBottomToolbar.BeautifierCallback
{

    final LookApplyTask task;

    LookAppliedCallback(LookApplyTask task)
    {
        // BeautifierCallback is an inner class of the toolbar, so its constructor needs the
        // toolbar as enclosing instance.
        task.callback.parent.toolbar.super();
        this.task = task;
    }

    @Override
    public void onSuccess(BeautifierTaskInfo beautifierTaskInfo)
    {
        task.callback.parent.toolbar.appliedState = task.venusState;
        if(task.callback.parent.toolbar.appliedState.getFeatureSettings() != null)
            task.callback.parent.toolbar.getFeatureController().apply(task.callback.parent.toolbar.appliedState.getFeatureSettings());
        LookStateHolder.INSTANCE.update(task.callback.parent.toolbar.appliedState);
        super.onSuccess(beautifierTaskInfo);
    }
}
