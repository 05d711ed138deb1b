/*
 * Links one AllOfTask member back to its owner. A result completes the owner at once. Each error
 * is stored as the owner's failure and counts down remaining, and the owner finishes at zero.
 */
package com.pf.common.utility;

public class MemberCallback extends PromisedTask.ResultTask{
    AllOfTask owner;
    public MemberCallback(AllOfTask owner) {
        this.owner = owner;
    }

    @Override
    public void onError(PromisedTask.TaskError error) {
        owner.failure = error;
        if(owner.remaining.decrementAndGet() <= 0) {
            owner.finish();
        }
    }

    @Override
    public void deliver(Object result) {
        owner.complete(result);
    }
}
