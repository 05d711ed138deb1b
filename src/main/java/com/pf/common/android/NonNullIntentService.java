/*
 * Drops null intents and passes each non-null one to handleNonNullIntent on the IntentService
 * worker thread. onHandleIntent is final, so subclasses implement only handleNonNullIntent and
 * never see null.
 */
package com.pf.common.android;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public abstract class NonNullIntentService extends IntentService
{
    @WorkerThread
    public abstract void handleNonNullIntent(@NonNull Intent intent);

    protected NonNullIntentService()
    {
        super(null);
    }

    @WorkerThread
    @Override
    public final void onHandleIntent(@Nullable Intent intent)
    {
        if (intent != null)
        {
            handleNonNullIntent(intent);
        }
    }
}
