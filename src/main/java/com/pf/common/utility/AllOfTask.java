/*
 * Runs a list of PromisedTask members on this task's executor and settles on the first member
 * result to arrive, cancelling the other members. If every member reports an error instead, finish
 * passes the last stored failure to the next task. Each member is chained to a MemberCallback,
 * which calls complete or counts down remaining.
 */
package com.pf.common.utility;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AllOfTask extends PromisedTask{

    private final List tasks;
    public AtomicInteger remaining;
    public boolean completed = false;
    public TaskError failure = null;

    public AllOfTask(List tasks) {
        this.tasks = tasks;
        this.remaining = new AtomicInteger(tasks.size());
    }

    @Override
    public Object process(Object param) {
        for (Object t : tasks) {
            ((PromisedTask) t).executeWith(mExecutor, param).setNextTask(new MemberCallback(this));
        }
        return null;
    }

    @Override
    public void onCancel() {
        for (Object t : tasks) {
            ((PromisedTask) t).cancel(true);
        }
        super.onCancel();
    }

    // results arrive through complete() from the member tasks
    public synchronized void onResult(Object result) {
    }

    public final void finish() {
        if (mNextTask != null) {
            mNextTask.reportError(failure);
        }
        reset();
    }

    public final void complete(Object result) {
        // The completed flag lets a second delivered result return without effect. super.onResult
        // is used because this class's own onResult does nothing, and super.onResult starts the
        // next task.
        if (!isCancelled() && !completed) {
            completed = true;
            for (Object t : tasks) {
                ((PromisedTask) t).cancel(true);
            }
            super.onResult(result);
        }
    }
}
