/*
 * When the watched task completes, releases the RunAfterDelayTask and then runs its owner's
 * action.
 */
package com.torletro.youcammakeup.activity;

import futures.TaskCallback;

public class RunAfterDelayCallback extends TaskCallback<Void> {
    private final RunAfterDelayTask task;

    RunAfterDelayCallback(RunAfterDelayTask task) {
        this.task = task;
    }

    @Override
    public void onComplete() {
        RunAfterDelayTask.release(task);
        task.owner.action.run();
    }
}
