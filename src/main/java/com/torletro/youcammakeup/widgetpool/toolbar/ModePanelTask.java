/*
 * Waits for a beautifier task. On completion with the condition satisfied, it removes the
 * toolbar's pending H2 entry and schedules ModePanelRunnable, guarded by the same condition, for
 * when the activity is shown. Success and failure results are ignored.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.pf.common.utility.ConditionalGuards;

import futures.TaskCallback;

public class ModePanelTask extends TaskCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final ConditionalGuards.Condition condition;
    public final EditViewActivity activity;

    public ModePanelTask(MakeupMenuBottomToolbar toolbar, ConditionalGuards.Condition condition, EditViewActivity activity)
    {
        this.toolbar = toolbar;
        this.condition = condition;
        this.activity = activity;
    }

    @Override
    public void onComplete()
    {
        // If the condition fails, nothing is scheduled and the pending entry remains.
        if (this.condition.isSatisfied()) {
            if (this.toolbar.pendingTasks.contains(MakeupMenuBottomToolbar.H2(this.toolbar))) {
                this.toolbar.pendingTasks.remove(MakeupMenuBottomToolbar.H2(this.toolbar));
            }
            // ConditionalGuards.guard is used here, as in BodyTunerTask, where LooksPanelTask uses
            // wrap.
            this.activity.runWhenShown(ConditionalGuards.guard(this.condition, new ModePanelRunnable(this)));
        }
    }

    @Override
    public void onSuccess(@Nullable BeautifierTaskInfo result) {}

    @Override
    public void onFailure(Throwable t) {}
}
