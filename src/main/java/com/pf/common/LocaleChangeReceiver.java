package com.pf.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Completable;

import core.AppCore;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.functions.Action;

import scheduling.MainScheduler;

import io.reactivex.schedulers.Schedulers;

/**
 * A BroadcastReceiver that starts an async task when the locale has been changed.
 */

public class LocaleChangeReceiver extends BroadcastReceiver
{

    /**
     * Notification channel names come from string resources, so the default channel is created
     * again to pick up the new locale's text.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // The work runs on the io scheduler to keep it off the main thread. Failures go to the
        // default error handler instead of being thrown here.
        Completable.fromAction(new Action()
        {
            @Override
            public void run()
            {
                AppCore.createDefaultNotificationChannel();
            }
        }).subscribeOn(Schedulers.io()).subscribe(MainScheduler.EMPTY_ACTION, ErrorHandler.DEFAULT);
    }
}
