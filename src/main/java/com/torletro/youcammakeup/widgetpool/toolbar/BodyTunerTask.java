/*
 * Waits for a beautifier task. When it completes with the guard condition satisfied, it drops the
 * toolbar's pending H2 entry and schedules BodyTunerRunnable to run once the activity is shown.
 * The task result and any failure are ignored; only completion matters.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.pf.common.utility.ConditionalGuards;

import futures.TaskCallback;

public class BodyTunerTask extends TaskCallback<BeautifierTaskInfo>
{
    public final MakeupMenuBottomToolbar toolbar;
    public final ConditionalGuards.Condition condition;
    public final EditViewActivity activity;

    public BodyTunerTask(MakeupMenuBottomToolbar toolbar, ConditionalGuards.Condition condition, EditViewActivity activity)
    {
        this.toolbar = toolbar;
        this.condition = condition;
        this.activity = activity;
    }

    @Override
    public void onComplete()
    {
        // If the condition is unsatisfied, nothing is scheduled and the pending entry stays in
        // place.
        if (this.condition.isSatisfied()) {
            if (this.toolbar.pendingTasks.contains(MakeupMenuBottomToolbar.H2(this.toolbar))) {
                this.toolbar.pendingTasks.remove(MakeupMenuBottomToolbar.H2(this.toolbar));
            }
            this.activity.runWhenShown(ConditionalGuards.guard(this.condition, new BodyTunerRunnable(this)));
        }
    }

    @Override
    public void onSuccess(@Nullable BeautifierTaskInfo result) {}

    @Override
    public void onFailure(Throwable t) {}
}
