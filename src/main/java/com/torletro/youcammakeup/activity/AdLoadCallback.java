/*
 * Completion callback for the ad-loading task: when the chained future finishes, it hands control
 * back to its owning click listener, which applies the settings.
 */
package com.torletro.youcammakeup.activity;

import futures.TaskCallback;

public class AdLoadCallback extends TaskCallback<Object> {
    public final AdLoadOnClickListener owner;

    public AdLoadCallback(AdLoadOnClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        AdLoadOnClickListener.runClickAction(owner);
    }
}
