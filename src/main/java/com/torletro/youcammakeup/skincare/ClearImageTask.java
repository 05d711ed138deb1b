/*
 * Callback on the prepared-buffer future that ignores the success value and, on completion, sets
 * the owning listener's future to null.
 */
package com.torletro.youcammakeup.skincare;

import futures.TaskCallback;

class ClearImageTask extends TaskCallback<Void>
{
    private final ImageReadyListener owner;

    ClearImageTask(ImageReadyListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Void aVoid)
    {

    }

    @Override
    public void onComplete()
    {
        owner.future.set(null);
    }
}
